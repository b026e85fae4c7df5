/*
 * Reduces the podcast details state by appending a newly loaded page of episodes through
 * AppendEpisodesState.
 */
package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun Syntax<PodcastDetailsState, PodcastDetailsSideEffect>.appendEpisodes(
    viewModel: PodcastDetailsViewModel,
    newEpisodes: List<PodcastEpisodeItem>,
    limit: Int
) {
    reduce(AppendEpisodesState(viewModel, newEpisodes, limit))
}
