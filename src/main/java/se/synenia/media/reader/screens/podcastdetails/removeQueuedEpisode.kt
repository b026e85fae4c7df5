/*
 * Drops the action's episode from the shared audio queue; the screen state is not reduced here.
 */
package se.synenia.media.reader.screens.podcastdetails

import se.synenia.media.reader.audio.PlayerStateHolder

internal suspend fun removeQueuedEpisode(action: PodcastDetailsAction.RemoveQueuedEpisode) {
    PlayerStateHolder.removePodcastFromQueue(action.episodeId)
}
