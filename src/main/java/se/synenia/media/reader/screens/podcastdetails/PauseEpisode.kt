package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.reduce

import se.synenia.media.reader.audio.PlayerStateHolder

internal suspend fun SimpleSyntax<PodcastDetailsState, PodcastDetailsSideEffect>.pauseEpisode(
    action: PodcastDetailsAction.PauseEpisode,
) {
    // The player is paused first, then the list is updated to match it.
    PlayerStateHolder.pause()
    reduce(PauseEpisodeState(action))
}
