/*
 * Marks the first episode in the list as not playing and clears isLoading, leaving the other
 * episodes unchanged.
 */
package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.IntentContext

internal object PauseLatestEpisodeState : (IntentContext<PodcastDetailsState>) -> PodcastDetailsState {
    override fun invoke(context: IntentContext<PodcastDetailsState>): PodcastDetailsState =
        context.state.copy(
            isLoading = false,
            episodes = context.state.episodes.map {
                // first() is only read inside map, so an empty episode list yields an empty list
                // without throwing.
                if (it.id == context.state.episodes.first().id) it.copy(isPlaying = false) else it
            }
        )
}
