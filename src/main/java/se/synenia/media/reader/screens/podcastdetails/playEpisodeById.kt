/*
 * Finds the episode with the action's id in the current state and plays it; an unknown id does
 * nothing.
 */
package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun PodcastDetailsViewModel.playEpisodeById(
    syntax: Syntax<PodcastDetailsState, PodcastDetailsSideEffect>,
    action: PodcastDetailsAction.PlayEpisode,
) {
    syntax.state.episodes.firstOrNull { it.id == action.episodeId }
        ?.let { episode ->
            playEpisode(syntax, episode)
        }
}
