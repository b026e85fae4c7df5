package unnamed

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import se.synenia.tts.TtsService

/**
 * The link to the app's audio service (TtsService): connects a media browser to it, sends commands
 * through the session's controller and passes the session's playback state, queue and metadata on
 * as streams.
 */
class AudioConnection(private val context: Context) {
    private val playbackSubject = BehaviorSubject.create<PlaybackStateUpdate>()
    private val queueSubject = BehaviorSubject.createDefault(QueueHolder.NULL_LIST)
    private val metadataSubject = BehaviorSubject.create<MediaMetadataCompat>()

    val playbackStates: Observable<PlaybackStateUpdate> = playbackSubject
    val queueChanges: Observable<List<QueueEntry>> = queueSubject
    val metadataChanges: Observable<MediaMetadataCompat> = metadataSubject

    var mediaController: MediaControllerCompat? = null
        private set

    /** An item asked to play before the connection was made; it plays once connected. */
    private var pendingItem: AudioItem? = null

    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) = publishPlaybackState()

        override fun onRepeatModeChanged(repeatMode: Int) = publishPlaybackState()

        override fun onShuffleModeChanged(shuffleMode: Int) = publishPlaybackState()

        override fun onQueueChanged(queue: MutableList<MediaSessionCompat.QueueItem>?) = publishQueue(queue)

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            metadataSubject.onNext(metadata ?: MediaMetadataCompat.Builder().build())
        }

        override fun onSessionDestroyed() {
            mediaController = null
            mediaBrowser.disconnect()
        }
    }

    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            val controller = MediaControllerCompat(context, mediaBrowser.sessionToken)
            mediaController = controller
            controller.registerCallback(controllerCallback)
            publishPlaybackState()
            publishQueue(controller.queue)
            controller.metadata?.let { metadataSubject.onNext(it) }
            pendingItem?.let { playFromItem(it) }
            pendingItem = null
        }

        override fun onConnectionSuspended() {
            mediaController?.unregisterCallback(controllerCallback)
            mediaController = null
        }
    }

    val mediaBrowser: MediaBrowserCompat = MediaBrowserCompat(context, ComponentName(context, TtsService::class.java), connectionCallback, null)

    private fun publishPlaybackState() {
        val controller = mediaController ?: return
        val state = when (controller.playbackState?.state) {
            PlaybackStateCompat.STATE_PLAYING -> PlaybackState.Playing
            PlaybackStateCompat.STATE_PAUSED -> PlaybackState.Paused
            PlaybackStateCompat.STATE_BUFFERING, PlaybackStateCompat.STATE_CONNECTING,
            PlaybackStateCompat.STATE_SKIPPING_TO_NEXT, PlaybackStateCompat.STATE_SKIPPING_TO_PREVIOUS,
            PlaybackStateCompat.STATE_SKIPPING_TO_QUEUE_ITEM -> PlaybackState.Loading
            PlaybackStateCompat.STATE_ERROR -> PlaybackState.Error
            PlaybackStateCompat.STATE_NONE, null -> PlaybackState.Closed
            else -> PlaybackState.Stopped
        }
        playbackSubject.onNext(
            PlaybackStateUpdate(
                state,
                repeatAll = controller.repeatMode == PlaybackStateCompat.REPEAT_MODE_ALL,
                random = controller.shuffleMode == PlaybackStateCompat.SHUFFLE_MODE_ALL,
            ),
        )
    }

    private fun publishQueue(queue: List<MediaSessionCompat.QueueItem>?) {
        queueSubject.onNext(queue.orEmpty().mapNotNull { item -> AudioItem.from(item.description)?.let { QueueEntry(item.queueId, it) } })
    }

    fun resume() {
        mediaController?.transportControls?.play()
    }

    /** Values below -2^61 are relative seeks: the delta shifted by -2^62. */
    fun seekTo(position: Long) {
        mediaController?.transportControls?.seekTo(position)
    }

    fun playFromItem(item: AudioItem) {
        if (mediaController == null) pendingItem = item
        mediaController?.transportControls?.playFromUri(item.contentId, Bundle().apply { putString(AudioItem.EXTRA_AUDIO_ITEM, item.toJson()) })
    }
}
