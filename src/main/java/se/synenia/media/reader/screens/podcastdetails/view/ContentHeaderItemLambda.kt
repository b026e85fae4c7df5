/*
 * Draws the podcast header as one full-width lazy-list item, passing the screen state and action
 * callback straight to Header.
 */
package se.synenia.media.reader.screens.podcastdetails.view

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsState

/**
 * Lazy-list item that draws the podcast header at its default image height.
 */
internal class ContentHeaderItemLambda(
    private val state: PodcastDetailsState,
    private val onAction: (PodcastDetailsAction) -> Unit,
    private val dirty: Int,
) {

    @Composable
    operator fun invoke(item: LazyItemScope) {
        // Header gets the same onAction as the episode rows, so actions raised from the header
        // reach the same handler as episode actions.
        Header(
            modifier = Modifier.fillMaxWidth(),
            state = state,
            onAction = onAction,
        )
    }
}
