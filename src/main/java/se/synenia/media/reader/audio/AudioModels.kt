package se.synenia.media.reader.audio

import unnamed.AudioArticle
import unnamed.AudioItem
import unnamed.PlaybackState

/** What the player is doing: its state, the current item and its length in milliseconds. */
data class PlaybackDetails(
    val state: PlaybackState,
    val duration: Long = 0,
    val audioItem: AudioItem?,
    val mediaId: String,
) {
    val isPlaying: Boolean get() = state == PlaybackState.Playing

    /**
     * Only a paused article item can match. Other item types always give false.
     */
    fun isPausedSame(issueId: String, articleId: Long): Boolean =
        state == PlaybackState.Paused && (audioItem as? AudioArticle)?.matches(articleId, issueId) == true
}

/** Length and position of the current item, in milliseconds. */
data class PlaybackTiming(val duration: Long, val position: Long) {
    /**
     * Negative once the position passes the duration, e.g. 180000 − 181000 = −1000.
     */
    val remaining: Long get() = duration - position
}

/** One entry of the player's queue; duration in milliseconds when known. */
data class AudioQueueItem(
    val mediaId: String,
    val queueId: Long,
    val title: String,
    val duration: Long?,
    val audioItem: AudioItem,
) {
    val subtitle: String get() = audioItem.subtitle
}
