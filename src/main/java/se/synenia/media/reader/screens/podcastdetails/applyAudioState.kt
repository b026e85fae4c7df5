/*
 * Refreshes each episode's play state from the view model's current and queued audio.
 */
package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun PodcastDetailsViewModel.applyAudioState(
    syntax: Syntax<PodcastDetailsState, PodcastDetailsSideEffect>,
) {
    syntax.reduce {
        val updatedList = updatePlayState(state.episodes, currentlyPlaying, queuedEpisodes)
        // Only the first episode in the updated list decides isPlaying, and an empty list gives
        // false.
        val latestEpisode = updatedList.firstOrNull()

        state.copy(
            isPlaying = latestEpisode?.isPlaying ?: false,
            episodes = updatedList
        )
    }
}
