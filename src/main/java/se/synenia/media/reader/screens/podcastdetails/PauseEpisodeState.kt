package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.simple.SimpleContext

internal class PauseEpisodeState(
    private val action: PodcastDetailsAction.PauseEpisode,
) : (SimpleContext<PodcastDetailsState>) -> PodcastDetailsState {
    override fun invoke(context: SimpleContext<PodcastDetailsState>): PodcastDetailsState =
        context.state.copy(
            episodes = context.state.episodes.map {
                // Every episode whose id matches is marked paused; the rest keep their flags.
                if (it.id == action.episodeId) it.copy(isPlaying = false) else it
            }
        )
}
