/*
 * Pauses the shared player, then clears isPlaying in the screen state without touching the episode
 * list.
 */
package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.Syntax
import se.synenia.media.reader.audio.PlayerStateHolder

internal suspend fun pauseLatestEpisode(syntax: Syntax<PodcastDetailsState, PodcastDetailsSideEffect>) {
    PlayerStateHolder.pause()
    syntax.reduce {
        state.copy(isPlaying = false)
    }
}
