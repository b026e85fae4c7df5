package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

internal suspend fun updateScrollState(
    syntax: SimpleSyntax<PodcastDetailsState, PodcastDetailsSideEffect>,
    action: PodcastDetailsAction.ScreenScrolled,
) {
    syntax.reduce {
        // Scrolling down clears isScrolledToTop and any other scroll sets it again.
        state.copy(
            isScrolledToTop = !action.isScrollingDown
        )
    }
}
