/*
 * Keeps a media browser connection to TtsService on the main thread and turns the session's
 * callbacks into streams. connect posts reconnectIfNeeded, which creates and connects a fresh
 * browser. When onConnected fires, a controller is built from the session token, the callback is
 * registered, the current state, queue and metadata are published, and a waiting command runs.
 * Commands go through send: it runs a command at once when a controller exists, and otherwise
 * stores it and connects. When the session is destroyed or the connection is suspended, the
 * controller is cleared and Closed is published, so the next command connects again.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.tts.TtsService

/**
 * The link to the app's audio service (TtsService): connects a media browser to it, sends commands
 * through the session's controller and passes the session's playback state, queue and metadata on
 * as streams.
 */
class AudioConnection(private val context: Context) {
    /**
     * BehaviorSubjects replay their latest value to each new subscriber. The queue starts as
     * QueueHolder.NULL_LIST so subscribers get a value before any connection, while playback and
     * metadata emit nothing until first published.
     */
    private val playbackSubject = BehaviorSubject.create<PlaybackStateUpdate>()
    private val queueSubject = BehaviorSubject.createDefault(QueueHolder.NULL_LIST)
    private val metadataSubject = BehaviorSubject.create<MediaMetadataCompat>()

    val playbackStates: Observable<PlaybackStateUpdate> = playbackSubject
    val queueChanges: Observable<List<QueueEntry>> = queueSubject
    val metadataChanges: Observable<MediaMetadataCompat> = metadataSubject

    /**
     * Null whenever there is no live connection. send and reconnectIfNeeded test it to decide
     * whether to connect.
     */
    var mediaController: MediaControllerCompat? = null
        private set

    /** A command given before the connection was made; it is sent once connected. */
    private var pending: ((MediaControllerCompat) -> Unit)? = null

    /**
     * The state, repeat and shuffle callbacks ignore their arguments and rebuild the whole update
     * from the controller, so each emission carries all three values together.
     */
    private val controllerCallback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) = publishPlaybackState()

        override fun onRepeatModeChanged(repeatMode: Int) = publishPlaybackState()

        override fun onShuffleModeChanged(shuffleMode: Int) = publishPlaybackState()

        override fun onQueueChanged(queue: MutableList<MediaSessionCompat.QueueItem>?) = publishQueue(queue)

        // RxJava 3 rejects null in onNext, so null metadata is replaced by an empty metadata
        // object.
        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            metadataSubject.onNext(metadata ?: MediaMetadataCompat.Builder().build())
        }

        // The browser is disconnected but kept. Because mediaController is now null and the
        // browser is not connected, the next reconnectIfNeeded replaces the browser.
        override fun onSessionDestroyed() {
            mediaController = null
            browser?.disconnect()
            playbackSubject.onNext(PlaybackStateUpdate(PlaybackState.Closed, repeatAll = false, random = false))
        }
    }

    private val connectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            // The controller is built with the application context when one is available, and the
            // constructor's context otherwise.
            val controller = MediaControllerCompat(SyneniaReaderApplication.getContext() ?: context, browser!!.sessionToken)
            mediaController = controller
            controller.registerCallback(controllerCallback)
            publishPlaybackState()
            publishQueue(controller.queue)
            controller.metadata?.let { metadataSubject.onNext(it) }
            // The waiting command runs only after the state, queue and metadata are published. It
            // is then cleared so it runs once.
            pending?.invoke(controller)
            pending = null
        }

        // Unlike onSessionDestroyed, this leaves the browser in place.
        override fun onConnectionSuspended() {
            mediaController?.unregisterCallback(controllerCallback)
            mediaController = null
            playbackSubject.onNext(PlaybackStateUpdate(PlaybackState.Closed, repeatAll = false, random = false))
        }
    }

    private var browser: MediaBrowserCompat? = null

    private val main = Handler(Looper.getMainLooper())

    /** Connects on the main thread, where the media browser lives, whichever thread makes the player or sends to it. */
    fun connect() {
        // Posting moves the work onto the main thread even when connect is called from a
        // background thread.
        main.post { reconnectIfNeeded() }
    }

    /** A browser for the service, in the context of the application now running. */
    private fun newBrowser() = (SyneniaReaderApplication.getContext() ?: context).let { MediaBrowserCompat(it, ComponentName(it, TtsService::class.java), connectionCallback, null) }

    /** After the service went away (closed, or its session destroyed), the next command connects again. */
    private fun reconnectIfNeeded() {
        // Returns early while a controller exists or the browser reports itself connected. A
        // browser that is still connecting counts as not connected, so it is disconnected and
        // replaced.
        if (mediaController != null || browser?.isConnected == true) return
        browser?.disconnect()
        browser = newBrowser().also { it.connect() }
    }

    /**
     * Maps compat states onto PlaybackState. For example, STATE_SKIPPING_TO_NEXT gives Loading,
     * STATE_STOPPED falls to the else branch and gives Stopped, and a missing playback state gives
     * Closed. repeatAll is true only for REPEAT_MODE_ALL, so REPEAT_MODE_ONE gives false.
     */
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

    /**
     * A null queue gives an empty list. Items for which AudioItem.from returns null are dropped,
     * and each kept entry holds its session queue id.
     */
    private fun publishQueue(queue: List<MediaSessionCompat.QueueItem>?) {
        queueSubject.onNext(queue.orEmpty().mapNotNull { item -> AudioItem.from(item.description)?.let { QueueEntry(item.queueId, it) } })
    }

    /**
     * With a controller, the command runs at once on the calling thread. Without one, only a
     * single command waits: a second call made before the connection completes replaces the first.
     */
    private fun send(command: (MediaControllerCompat) -> Unit) {
        val controller = mediaController
        if (controller != null) {
            command(controller)
        } else {
            pending = command
            connect()
        }
    }

    /**
     * Runs once connected if no controller exists yet.
     */
    fun resume() = send { it.transportControls.play() }

    /** Values below -2^61 are relative seeks: the delta shifted by -2^62. */
    fun seekTo(position: Long) = send { it.transportControls.seekTo(position) }

    /**
     * The item's contentId is sent as the URI, and the whole item travels as JSON in the extras
     * under EXTRA_AUDIO_ITEM.
     */
    fun playFromItem(item: AudioItem) = send {
        it.transportControls.playFromUri(item.contentId, Bundle().apply { putString(AudioItem.EXTRA_AUDIO_ITEM, item.toJson()) })
    }
}
