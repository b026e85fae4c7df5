package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

/**
 * Clears the loading-more flag, such as when a load ends without episodes.
 */
internal suspend fun SimpleSyntax<PodcastDetailsState, PodcastDetailsSideEffect>.finishLoadingMore() {
    reduce(LoadingMoreFinished)
}
