/*
 * Builds the next state after a page of episodes arrives, with the episodes appended, the
 * loading-more flag cleared, hasMore recomputed and play flags refreshed by the view model.
 */
package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.IntentContext

internal class AppendEpisodesState(
    private val viewModel: PodcastDetailsViewModel,
    private val newEpisodes: List<PodcastEpisodeItem>,
    private val limit: Int
) : (IntentContext<PodcastDetailsState>) -> PodcastDetailsState {
    override fun invoke(context: IntentContext<PodcastDetailsState>): PodcastDetailsState {
        // Each page holds older episodes than the last, so it goes after the episodes shown.
        val allEpisodes = context.state.episodes + newEpisodes
        return context.state.copy(
            isLoadingMore = false,
            hasMore = viewModel.lastFetchedEpisodes.size == limit,
            episodes = viewModel.updatePlayState(
                allEpisodes,
                viewModel.currentlyPlaying,
                viewModel.queuedEpisodes
            )
        )
    }
}
