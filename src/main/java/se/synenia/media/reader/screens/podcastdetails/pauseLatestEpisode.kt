package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce
import se.synenia.media.reader.audio.PlayerStateHolder

/**
 * Pauses the shared player first, then clears isPlaying so the screen shows the paused state.
 */
internal suspend fun pauseLatestEpisode(syntax: SimpleSyntax<PodcastDetailsState, PodcastDetailsSideEffect>) {
    PlayerStateHolder.pause()
    syntax.reduce {
        state.copy(isPlaying = false)
    }
}
