package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.simple.SimpleContext

internal class AppendEpisodesState(
    private val viewModel: PodcastDetailsViewModel,
    private val newEpisodes: List<PodcastEpisodeItem>,
    private val limit: Int
) : (SimpleContext<PodcastDetailsState>) -> PodcastDetailsState {
    override fun invoke(context: SimpleContext<PodcastDetailsState>): PodcastDetailsState {
        // New episodes go before the existing ones, so the newest batch leads the list.
        val allEpisodes = newEpisodes + context.state.episodes
        // hasMore stays true only if the last fetch returned exactly limit items; a short page
        // ends paging.
        return context.state.copy(
            isLoadingMore = false,
            hasMore = viewModel.lastFetchedChannelDetailsData.size == limit,
            episodes = viewModel.updatePlayState(
                allEpisodes,
                viewModel.currentlyPlaying,
                viewModel.queuedEpisodes
            )
        )
    }
}
