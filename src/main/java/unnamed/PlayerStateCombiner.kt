package unnamed

import android.support.v4.media.MediaMetadataCompat
import io.reactivex.rxjava3.functions.Function3

/** The service's playback state with its repeat and shuffle modes. */
data class PlaybackStateUpdate(val state: PlaybackState, val repeatAll: Boolean, val random: Boolean)

/** The current track: its length in milliseconds and what it is. */
data class TrackChange(val duration: Long, val audioItem: AudioItem?)

data class PlayerStateChange(val playbackState: PlaybackStateUpdate, val queue: List<QueueEntry>, val trackChange: TrackChange)

/** Joins the service's playback state, queue and current track metadata into one change. */
object PlayerStateCombiner : Function3<PlaybackStateUpdate, List<QueueEntry>, MediaMetadataCompat, PlayerStateChange> {
    /**
     * A missing duration reads as 0; missing or empty audio-item JSON gives a null audioItem.
     */
    override fun apply(playbackState: PlaybackStateUpdate, queue: List<QueueEntry>, metadata: MediaMetadataCompat): PlayerStateChange =
        PlayerStateChange(
            playbackState,
            queue,
            TrackChange(
                duration = metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION),
                audioItem = AudioItem.fromJson(metadata.getString(AudioItem.EXTRA_AUDIO_ITEM)),
            ),
        )
}
