/*
 * Draws the scrollable body of the podcast details screen: a full-size area with a top-to-bottom
 * gradient, holding a lazy list inset by the padding the caller passes in. The state, onAction and
 * dirty values stored in the instance pass unchanged to ContentLazyColumnLambda, which builds the
 * list's items. onAction also goes to ContentScrollVisibilityLambda, which turns scroll hide and
 * show events into ScreenScrolled actions.
 */
package se.synenia.media.reader.screens.podcastdetails.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsState
import se.synenia.media.reader.ui.theme.Dimensions
import se.synenia.media.reader.ui.view.hideOnScroll

internal class ContentBodyLambda(
    private val onAction: (PodcastDetailsAction) -> Unit,
    private val dirty: Int,
    private val state: PodcastDetailsState,
) {

    /**
     * The padding is applied after the background, so the gradient covers the whole area and only
     * the list sits inside the inset. The two-argument PaddingValues used for contentPadding gives
     * xlarge to left and right and supportScrollPadding to top and bottom.
     */
    @Composable
    operator fun invoke(it: PaddingValues) {
        val bodyModifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        Color.White,
                        Color(4293585642L), // Light gray
                    ),
                ),
            )
            .padding(it)

        // Remembers the scroll visibility callback for the current onAction.
        val scrollListener = remember(onAction) {
            // It is built only on first composition or when onAction changes, so hideOnScroll gets
            // the same callback instance across recompositions.
            ContentScrollVisibilityLambda(
                onAction = onAction,
            )
        }

        // The list scrolls, and hideOnScroll reports visibility changes through the remembered
        // callback; the bottom padding keeps the last episodes clear of the mini player.
        LazyColumn(
            modifier = bodyModifier.hideOnScroll(
                onHideShowEvent = scrollListener,
            ),
            contentPadding = PaddingValues(
                Dimensions.Padding.xlarge,
                Dimensions.MediaPlayer.supportScrollPadding,
            ),
            content = ContentLazyColumnLambda(
                state = state,
                onAction = onAction,
                dirty = dirty,
            ),
        )
    }
}
