/*
 * Reduces the state with fetched podcast details by passing the result to
 * ApplyPodcastDetailsState.
 */
package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.Syntax

import se.synenia.domain.model.Podcast
import se.synenia.domain.model.net.DataResult

internal suspend fun Syntax<PodcastDetailsState, PodcastDetailsSideEffect>.applyPodcastDetails(
    podcast: DataResult<Podcast>,
) {
    reduce(ApplyPodcastDetailsState(podcast))
}
