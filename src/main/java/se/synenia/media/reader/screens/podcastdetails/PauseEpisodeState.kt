/*
 * Marks only the episode whose id matches the action's episodeId as not playing. Every other
 * episode keeps its playing flag as it is.
 */
package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.IntentContext

internal class PauseEpisodeState(
    private val action: PodcastDetailsAction.PauseEpisode,
) : (IntentContext<PodcastDetailsState>) -> PodcastDetailsState {
    override fun invoke(context: IntentContext<PodcastDetailsState>): PodcastDetailsState =
        context.state.copy(
            episodes = context.state.episodes.map {
                if (it.id == action.episodeId) it.copy(isPlaying = false) else it
            }
        )
}
