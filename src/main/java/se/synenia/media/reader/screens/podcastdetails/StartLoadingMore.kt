/*
 * Turns on the loading-more indicator by reducing the state with LoadingMoreStarted.
 */
package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<PodcastDetailsState, PodcastDetailsSideEffect>.startLoadingMore() {
    reduce(LoadingMoreStarted)
}
