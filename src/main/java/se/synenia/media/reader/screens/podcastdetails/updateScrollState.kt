/*
 * Sets isScrolledToTop from the scroll direction alone: scrolling down clears it and scrolling up
 * sets it.
 */
package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun updateScrollState(
    syntax: Syntax<PodcastDetailsState, PodcastDetailsSideEffect>,
    action: PodcastDetailsAction.ScreenScrolled,
) {
    syntax.reduce {
        state.copy(
            isScrolledToTop = !action.isScrollingDown
        )
    }
}
