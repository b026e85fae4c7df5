/*
 * Pauses playback through PlayerStateHolder first, then reduces the state so the paused episode
 * shows as not playing.
 */
package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.Syntax

import se.synenia.media.reader.audio.PlayerStateHolder

internal suspend fun Syntax<PodcastDetailsState, PodcastDetailsSideEffect>.pauseEpisode(
    action: PodcastDetailsAction.PauseEpisode,
) {
    PlayerStateHolder.pause()
    reduce(PauseEpisodeState(action))
}
