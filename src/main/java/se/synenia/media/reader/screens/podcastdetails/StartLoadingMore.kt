package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

/**
 * Marks a load-more as in progress before any fetch result arrives.
 */
internal suspend fun SimpleSyntax<PodcastDetailsState, PodcastDetailsSideEffect>.startLoadingMore() {
    reduce(LoadingMoreStarted)
}
