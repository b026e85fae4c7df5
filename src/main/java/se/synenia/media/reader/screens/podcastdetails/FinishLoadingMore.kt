/*
 * Marks the episode list as no longer loading more by reducing with LoadingMoreFinished.
 */
package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<PodcastDetailsState, PodcastDetailsSideEffect>.finishLoadingMore() {
    reduce(LoadingMoreFinished)
}
