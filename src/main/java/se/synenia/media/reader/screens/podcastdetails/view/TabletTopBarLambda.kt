package se.synenia.media.reader.screens.podcastdetails.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsState
import se.synenia.media.reader.ui.view.PagerTopBar

/**
 * Top bar for the tablet layout; it behaves the same as the phone top bar.
 */
internal class TabletTopBarLambda(
    private val state: PodcastDetailsState,
    private val onBackPressed: () -> Unit,
    private val dirty: Int,
) {

    @Composable
    operator fun invoke() {
        PagerTopBar(
            modifier = Modifier.fillMaxWidth(),
            title = state.title,
            onBackPressed = onBackPressed,
        )
    }
}
