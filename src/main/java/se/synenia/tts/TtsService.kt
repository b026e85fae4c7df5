/*
 * Runs audio playback behind a media session. Session callbacks edit the in-memory playlist and
 * currentIndex, play() prepares a new MediaPlayer for the chosen entry, and the player's listeners
 * either move on to the next entry or report an error. Every playback change passes through
 * updateSection, which rebuilds the metadata and the session's playback state from the current
 * entry. publishQueue pushes the playlist to the session and writes it to storage. Article audio
 * comes from an Rx request that play() disposes before starting another item, and covers are
 * applied only while their item is still current. A static instance reference lets other code read
 * the playback position.
 */
package se.synenia.tts

import android.content.Intent
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import unnamed.ArticleAudioDetailsError
import unnamed.ArticleAudioDetailsProvider
import unnamed.ArticleAudioDetailsSuccess
import unnamed.AudioArticle
import unnamed.AudioItem
import unnamed.AudioPodcast
import unnamed.AudioQueue
import unnamed.AudioQueueStorage
import unnamed.CurrentPlaySection
import unnamed.CurrentlyPlayedItem
import unnamed.ExternalAudioDetailsProvider
import unnamed.Logger
import unnamed.PlaybackState
import unnamed.QueueEntry

/**
 * The app's audio service: a media session with a playlist (the items played so far, the current
 * one and the queue after it) played with Android's MediaPlayer. Articles are played from the
 * audio the repository has for them, other items from their URL. The playlist and the current item
 * with its position are stored, so they survive a restart of the service.
 */
class TtsService : MediaBrowserServiceCompat() {

    /**
     * These are injected lazily by Koin. Queue storage is first read by restore() during onCreate.
     */
    private val queueStorage: AudioQueueStorage by inject()
    private val articleAudioDetailsProvider: ArticleAudioDetailsProvider by inject()
    private val externalAudioDetailsProvider: ExternalAudioDetailsProvider by inject()

    /**
     * Created in onCreate before restore(), because updateSection and publishQueue both write to
     * it.
     */
    private lateinit var session: MediaSessionCompat
    /**
     * Runs podcast cover downloads on the main thread. SupervisorJob keeps one failed child from
     * cancelling the others, and the scope is cancelled in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Holds the pending article audio lookup. It is disposed when play() starts another item and
     * in onDestroy, so a late answer cannot start a player for an item that is no longer current.
     */
    private var articleAudioRequest: Disposable? = null

    /**
     * Entries before currentIndex are recently played and entries after it are queued. save()
     * splits the list at currentIndex into the three stored parts.
     */
    private val playlist = mutableListOf<QueueEntry>()
    /**
     * A value of -1 means no current item, and current is then null because getOrNull(-1) returns
     * null.
     */
    private var currentIndex = -1
    /**
     * Gives each new entry a fresh queue id starting at 1. The counter only grows, so
     * onSkipToQueueItem can find entries by id even after removals.
     */
    private var nextQueueId = 1L
    private var player: MediaPlayer? = null
    /**
     * This is true only between onPrepared and releasePlayer. position(), onPause and onSeekTo use
     * the player only while it is set.
     */
    private var prepared = false
    /**
     * Holds the position in milliseconds to seek to when the next player prepares, and the
     * position reported while no prepared player exists.
     */
    private var startPosition = 0L
    private var repeatMode = PlaybackStateCompat.REPEAT_MODE_NONE
    /**
     * Set by the session callbacks and read only by skip().
     */
    private var shuffleMode = PlaybackStateCompat.SHUFFLE_MODE_NONE

    /** The current item's metadata, its index in the playlist and the playback state. */
    private var currentSection: CurrentPlaySection? = null

    private val current: QueueEntry? get() = playlist.getOrNull(currentIndex)

    /**
     * instance is set first so the static position getter works. The session token is published
     * and restore() fills the queue and state before the session becomes active.
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
        session = MediaSessionCompat(this, "TtsService")
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS)
        session.setCallback(SessionCallback())
        sessionToken = session.sessionToken
        restore()
        session.isActive = true
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) = BrowserRoot(ROOT_ID, null)

    /**
     * Ignores parentId and returns the whole playlist as playable items.
     */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) =
        result.sendResult(playlist.map { MediaBrowserCompat.MediaItem(it.audioItem.mediaDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE) }.toMutableList())

    /**
     * Saves while the player is still live, then tears down the player, the pending request, the
     * coroutines and the session. instance is cleared only if it still points at this service.
     */
    override fun onDestroy() {
        save()
        releasePlayer()
        articleAudioRequest?.dispose()
        scope.cancel()
        session.release()
        if (instance === this) instance = null
        super.onDestroy()
    }

    // region Playlist and storage

    private fun restore() {
        // Rebuilds the playlist as recently played, then the current item if there is one, then
        // the queue, which is why currentIndex equals recentlyPlayed.size. For example, 3 played
        // items, a current one and 2 queued give 6 entries with currentIndex 3.
        val recentlyPlayed = queueStorage.getRecentlyPlayedAudioQueue()?.items.orEmpty()
        val currentItem = queueStorage.getLastCurrentlyPlayedItem()
        val queue = queueStorage.getAudioQueue()?.items.orEmpty()
        (recentlyPlayed + listOfNotNull(currentItem?.audioItem) + queue).forEach { playlist.add(QueueEntry(nextQueueId++, it)) }
        if (currentItem != null) {
            currentIndex = recentlyPlayed.size
            // Playback is not resumed here. The stored position waits in startPosition until
            // onPlay calls play(currentIndex, startPosition).
            startPosition = currentItem.position
            updateSection(PlaybackState.Stopped)
        } else {
            // With no stored current item, currentIndex stays -1 and the session shows no media.
            updateSection(PlaybackState.Closed)
        }
        // Also saves, so what was just read is written straight back.
        publishQueue()
    }

    private fun save() {
        // coerceAtLeast(0) avoids take(-1), which throws. For a playlist of 5 with currentIndex 2,
        // items 0–1 become recently played, item 2 is current and items 3–4 are queued. With
        // currentIndex -1, recently played is empty and drop(0) stores the whole playlist as the
        // queue.
        queueStorage.saveRecentlyPlayedAudioQueue(AudioQueue(playlist.take(currentIndex.coerceAtLeast(0)).map { it.audioItem }))
        // A null current entry stores a null current item.
        queueStorage.saveCurrentlyPlayedItem(current?.let { CurrentlyPlayedItem(it.audioItem, position()) })
        queueStorage.saveAudioQueue(AudioQueue(playlist.drop(currentIndex + 1).map { it.audioItem }))
    }

    /**
     * Called after each playlist change so the session's queue and the stored copy stay in step.
     */
    private fun publishQueue() {
        session.setQueue(playlist.map { MediaSessionCompat.QueueItem(it.audioItem.mediaDescription(), it.queueId) })
        save()
    }

    /**
     * The default index appends. add() does not move currentIndex, so callers insert only after
     * the current entry. The index is returned so callers can play it.
     */
    private fun add(item: AudioItem, index: Int = playlist.size): Int {
        playlist.add(index, QueueEntry(nextQueueId++, item))
        return index
    }

    // endregion

    // region Playback

    private fun position(): Long = player?.takeIf { prepared }?.currentPosition?.toLong() ?: startPosition

    /**
     * An out-of-range index does nothing. The old player and request are torn down before
     * currentIndex changes. releasePlayer may copy the old item's position into startPosition,
     * which the next line then replaces with the requested position.
     */
    private fun play(index: Int, position: Long = 0L) {
        val entry = playlist.getOrNull(index) ?: return
        releasePlayer()
        articleAudioRequest?.dispose()
        currentIndex = index
        startPosition = position
        // Reports Loading with the item's own duration, or 0 if unknown, until the player knows
        // the real length.
        updateSection(PlaybackState.Loading, entry.audioItem.duration ?: 0L)
        // Publishing also saves the new current index.
        publishQueue()
        // Makes the service started and not only bound, so it keeps running until stopSelf in
        // ACTION_CLOSE.
        startService(Intent(this, TtsService::class.java))
        when (val item = entry.audioItem) {
            is AudioArticle -> {
                // The answer is observed on the main thread because startPlayer and updateSection
                // touch the player and the session. An error result and a failed stream both end
                // in Error.
                articleAudioRequest = articleAudioDetailsProvider.getArticleAudioDetails(item.issueId, item.articleId.toInt())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ details ->
                        when (details) {
                            is ArticleAudioDetailsSuccess -> startPlayer(details.url, details.duration)
                            is ArticleAudioDetailsError -> updateSection(PlaybackState.Error)
                        }
                    }, { updateSection(PlaybackState.Error) })
                // The cover is fetched separately, and showCover drops it if another item became
                // current in the meantime.
                val thumbnailId = item.thumbnailId
                if (thumbnailId != null) {
                    articleAudioDetailsProvider.fetchThumbnail(item.issueId, item.titleId, 0, thumbnailId) { _, bitmap -> showCover(item, bitmap) }
                }
            }
            is AudioPodcast -> {
                // Podcasts start at once with no lookup, passing the contentId as a string as the
                // player's data source.
                startPlayer(item.contentId.toString(), item.duration ?: 0L)
                // runCatching turns a failed download into a null bitmap, which showCover ignores.
                item.imageUrl?.let { url ->
                    scope.launch { showCover(item, runCatching { externalAudioDetailsProvider.fetchThumbnail(url) }.getOrNull()) }
                }
            }
        }
    }

    /**
     * Creates a fresh MediaPlayer per item. It is assigned to player before preparing, so a
     * release during preparation frees it.
     */
    private fun startPlayer(url: String, duration: Long) {
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        prepared = false
        mediaPlayer.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).setUsage(AudioAttributes.USAGE_MEDIA).build())
        // Seeks to the saved position, if any, before starting. If the player reports no positive
        // length, for example -1, the duration passed in is kept.
        mediaPlayer.setOnPreparedListener {
            prepared = true
            if (startPosition > 0) it.seekTo(startPosition.toInt())
            it.start()
            updateSection(PlaybackState.Playing, it.duration.toLong().takeIf { length -> length > 0 } ?: duration)
        }
        // Playback moves on through skip(1), which follows the repeat and shuffle modes. On the
        // last item without repeat, skip returns false, the player is released and the state
        // becomes Stopped.
        mediaPlayer.setOnCompletionListener {
            startPosition = 0
            if (!skip(1)) {
                releasePlayer()
                updateSection(PlaybackState.Stopped)
            }
        }
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener, which would skip ahead.
        mediaPlayer.setOnErrorListener { _, _, _ ->
            Logger.error()
            releasePlayer()
            updateSection(PlaybackState.Error)
            true
        }
        // setDataSource or prepareAsync may throw, and a throw gets the same teardown as a player
        // error.
        try {
            mediaPlayer.setDataSource(this, Uri.parse(url))
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            Logger.error()
            releasePlayer()
            updateSection(PlaybackState.Error)
        }
    }

    /**
     * Copies the live position into startPosition before releasing, so a later play(currentIndex,
     * startPosition) resumes there. An unprepared player leaves startPosition as it is.
     */
    private fun releasePlayer() {
        if (prepared) startPosition = position()
        player?.release()
        player = null
        prepared = false
    }

    /** Plays the item [step] places away (random in shuffle mode); false when there is none. */
    private fun skip(step: Int): Boolean {
        // Shuffle applies only when moving forward with at least 2 items, and it picks any index
        // except the current one. Otherwise the step moves linearly, and repeat-all wraps with
        // floorMod. With 4 items, currentIndex 0 and step -1 give 3, while 3 + 1 gives 0. Without
        // repeat, an out-of-range move returns false.
        if (playlist.isEmpty()) return false
        val repeatAll = repeatMode == PlaybackStateCompat.REPEAT_MODE_ALL
        val random = shuffleMode == PlaybackStateCompat.SHUFFLE_MODE_ALL
        val index = when {
            random && step > 0 && playlist.size > 1 -> playlist.indices.filter { it != currentIndex }.random()
            currentIndex + step in playlist.indices -> currentIndex + step
            repeatAll -> Math.floorMod(currentIndex + step, playlist.size)
            else -> return false
        }
        play(index)
        return true
    }

    /**
     * The default duration reuses the last published one, so callers that only change state keep
     * the known length.
     */
    private fun updateSection(state: PlaybackState, duration: Long = currentSection?.currentlyPlayedMediaMetadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L) {
        // With no current item, the metadata is empty and carries no media id.
        val item = current?.audioItem
        val metadata = MediaMetadataCompat.Builder().apply {
            if (item != null) {
                putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.id)
                putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.title)
                putString(MediaMetadataCompat.METADATA_KEY_ARTIST, item.subtitle)
                // Carries the serialized item so controllers can rebuild the AudioItem from the
                // metadata.
                putString(AudioItem.EXTRA_AUDIO_ITEM, item.toJson())
                putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                // Album art is kept only when the media id is unchanged, so a new item never shows
                // the previous cover.
                currentSection?.currentlyPlayedMediaMetadata?.takeIf { it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == item.id }
                    ?.getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART)?.let { putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, it) }
            }
        }.build()
        val section = CurrentPlaySection(metadata, currentIndex, state)
        // Metadata is sent only when the media id or duration differs from the last section, while
        // the section itself is always replaced.
        if (section.currentlyPlayedMediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) != currentSection?.currentlyPlayedMediaMetadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) ||
            duration != currentSection?.currentlyPlayedMediaMetadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
        ) {
            session.setMetadata(metadata)
        }
        currentSection = section
        val sessionState = when (state) {
            PlaybackState.Playing -> PlaybackStateCompat.STATE_PLAYING
            PlaybackState.Paused -> PlaybackStateCompat.STATE_PAUSED
            PlaybackState.Loading -> PlaybackStateCompat.STATE_BUFFERING
            PlaybackState.Error -> PlaybackStateCompat.STATE_ERROR
            PlaybackState.Stopped -> PlaybackStateCompat.STATE_STOPPED
            PlaybackState.Closed -> PlaybackStateCompat.STATE_NONE
        }
        // The speed is 1 only while Playing, so controllers advance the position only then. The
        // active item id is UNKNOWN_ID when there is no current entry.
        session.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(ACTIONS)
                .setState(sessionState, position(), if (state == PlaybackState.Playing) 1f else 0f)
                .setActiveQueueItemId(current?.queueId ?: MediaSessionCompat.QueueItem.UNKNOWN_ID.toLong())
                .build(),
        )
    }

    /**
     * Does nothing before any section exists, when the download failed, or when another item
     * became current. Otherwise it rebuilds the metadata from the current section, keeping its
     * index and state.
     */
    private fun showCover(item: AudioItem, bitmap: Bitmap?) {
        val section = currentSection ?: return
        if (bitmap == null || current?.audioItem != item) return
        val metadata = MediaMetadataCompat.Builder(section.currentlyPlayedMediaMetadata).putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, bitmap).build()
        currentSection = CurrentPlaySection(metadata, section.recentlyPlayedQueueIndex, section.playbackState)
        session.setMetadata(metadata)
    }

    // endregion

    private inner class SessionCallback : MediaSessionCompat.Callback() {
        /**
         * The uri is ignored, and the item comes from its JSON in extras. An entry with the same
         * id is reused; otherwise the item is inserted right after the current one, at index 0
         * when nothing is current because -1 + 1 = 0.
         */
        override fun onPlayFromUri(uri: Uri?, extras: Bundle?) {
            val item = AudioItem.fromJson(extras?.getString(AudioItem.EXTRA_AUDIO_ITEM)) ?: return
            val index = playlist.indexOfFirst { it.audioItem.id == item.id }.takeIf { it >= 0 } ?: add(item, currentIndex + 1)
            play(index)
        }

        /**
         * Resumes a prepared player if there is one. Otherwise it restarts the current item from
         * startPosition, or starts the first entry when nothing is current. An empty playlist does
         * nothing.
         */
        override fun onPlay() {
            val mediaPlayer = player
            when {
                mediaPlayer != null && prepared -> {
                    mediaPlayer.start()
                    updateSection(PlaybackState.Playing)
                }
                current != null -> play(currentIndex, startPosition)
                playlist.isNotEmpty() -> play(0)
            }
        }

        /**
         * Only a prepared player can pause. save() then stores the paused position read from that
         * player.
         */
        override fun onPause() {
            val mediaPlayer = player?.takeIf { prepared } ?: return
            mediaPlayer.pause()
            updateSection(PlaybackState.Paused)
            save()
        }

        /**
         * The current item stays set and releasePlayer keeps its position, so onPlay resumes from
         * there.
         */
        override fun onStop() {
            releasePlayer()
            updateSection(PlaybackState.Stopped)
            save()
        }

        /**
         * For example, pos = RELATIVE_SEEK_OFFSET + 15000 means 15 s forward, so target =
         * position() + 15000. At 5000 ms with a 10000 ms duration, the result is clamped to 10000.
         * With an unknown duration, only negative targets are clamped. Before the player is
         * prepared, the target goes to startPosition for the seek in onPrepared.
         */
        override fun onSeekTo(pos: Long) {
            // Relative seeks come as the delta shifted by -2^62.
            val target = if (pos < RELATIVE_SEEK_LIMIT) position() + (pos - RELATIVE_SEEK_OFFSET) else pos
            val duration = currentSection?.currentlyPlayedMediaMetadata?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L
            val clamped = if (duration > 0) target.coerceIn(0L, duration) else target.coerceAtLeast(0L)
            val mediaPlayer = player
            if (mediaPlayer != null && prepared) mediaPlayer.seekTo(clamped.toInt()) else startPosition = clamped
            // Republishes the unchanged state so controllers see the new position.
            updateSection(currentSection?.playbackState ?: PlaybackState.Stopped)
        }

        /**
         * At the last item without repeat, nothing happens.
         */
        override fun onSkipToNext() {
            skip(1)
        }

        /**
         * Shuffle never applies backwards, so the first item moves only with repeat-all.
         */
        override fun onSkipToPrevious() {
            skip(-1)
        }

        /**
         * An unknown id is ignored.
         */
        override fun onSkipToQueueItem(id: Long) {
            playlist.indexOfFirst { it.queueId == id }.takeIf { it >= 0 }?.let { play(it) }
        }

        /**
         * Stored for skip() and echoed to the session so controllers see the mode.
         */
        override fun onSetRepeatMode(mode: Int) {
            repeatMode = mode
            session.setRepeatMode(mode)
        }

        override fun onSetShuffleMode(mode: Int) {
            shuffleMode = mode
            session.setShuffleMode(mode)
        }

        /**
         * Appends to the end. A description that AudioItem.from cannot map is dropped, but the
         * queue is still published.
         */
        override fun onAddQueueItem(description: MediaDescriptionCompat?) {
            AudioItem.from(description)?.let { add(it) }
            publishQueue()
        }

        /**
         * Matches the first entry by media id. Removing an entry before the current one shifts
         * currentIndex down by one, and removing one after it changes nothing. When the current
         * entry is removed, the entry that moved into its index plays from 0 if the state was
         * active and that index exists; otherwise nothing is current and the state becomes Closed.
         */
        override fun onRemoveQueueItem(description: MediaDescriptionCompat?) {
            val index = playlist.indexOfFirst { it.audioItem.id == description?.mediaId }
            if (index < 0) return
            playlist.removeAt(index)
            when {
                index < currentIndex -> currentIndex--
                index == currentIndex -> {
                    val wasPlaying = currentSection?.playbackState?.active == true
                    releasePlayer()
                    startPosition = 0
                    if (wasPlaying && currentIndex < playlist.size) {
                        play(currentIndex)
                        // play() has already published the queue.
                        return
                    }
                    currentIndex = -1
                    updateSection(PlaybackState.Closed)
                }
            }
            publishQueue()
        }

        override fun onCustomAction(action: String?, extras: Bundle?) {
            when (action) {
                ACTION_PLAY_ALL_ITEMS -> {
                    // Android 13 and later use the typed getParcelableArrayList, while older
                    // versions fall back to the deprecated untyped one.
                    @Suppress("DEPRECATION")
                    val descriptions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        extras?.getParcelableArrayList(ACTION_PLAY_ALL_ITEMS_KEY, MediaDescriptionCompat::class.java)
                    } else {
                        extras?.getParcelableArrayList(ACTION_PLAY_ALL_ITEMS_KEY)
                    }
                    val items = descriptions.orEmpty().mapNotNull { AudioItem.from(it) }
                    // An empty or unmappable list leaves current playback untouched.
                    if (items.isEmpty()) return
                    // Releases the player, then replaces the whole playlist with the new items and
                    // plays the first one.
                    releasePlayer()
                    playlist.clear()
                    items.forEach { add(it) }
                    play(0)
                }
                ACTION_REMOVE_ALL -> {
                    // Keeps only the current entry, with its queue id, at index 0, and leaves the
                    // playback state unchanged.
                    val keep = current
                    playlist.clear()
                    keep?.let { playlist.add(it) }
                    currentIndex = if (keep != null) 0 else -1
                    updateSection(currentSection?.playbackState ?: PlaybackState.Closed)
                    publishQueue()
                }
                // Clears the current item but keeps the playlist, so save() stores every entry as
                // the queue. stopSelf then ends the started state that play() set up.
                ACTION_CLOSE -> {
                    releasePlayer()
                    startPosition = 0
                    currentIndex = -1
                    updateSection(PlaybackState.Closed)
                    save()
                    stopSelf()
                }
            }
        }
    }

    companion object {
        private const val ROOT_ID = "root"
        const val ACTION_PLAY_ALL_ITEMS = "media.action.PLAY_ALL_ITEMS"
        /**
         * The extras key under which ACTION_PLAY_ALL_ITEMS expects its list of
         * MediaDescriptionCompat items.
         */
        const val ACTION_PLAY_ALL_ITEMS_KEY = "media.action.PLAY_ALL_ITEMS_ITEMS_KEY"
        const val ACTION_CLOSE = "media.action.CLOSE"
        const val ACTION_REMOVE_ALL = "media.action.REMOVE_ALL"
        /**
         * The offset is -2^62, and any pos below the limit of -2^61 reads as relative. This covers
         * deltas from -2^62 up to just under 2^61.
         */
        private const val RELATIVE_SEEK_OFFSET = -4611686018427387904L
        private const val RELATIVE_SEEK_LIMIT = -2305843009213693952L
        /**
         * The same set of actions is advertised with every playback state update.
         */
        private const val ACTIONS = PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_STOP or
            PlaybackStateCompat.ACTION_SEEK_TO or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or
            PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM or PlaybackStateCompat.ACTION_PLAY_FROM_URI or
            PlaybackStateCompat.ACTION_SET_REPEAT_MODE or PlaybackStateCompat.ACTION_SET_SHUFFLE_MODE

        /**
         * Set in onCreate and cleared in onDestroy, it lets the static getter reach the running
         * service.
         */
        private var instance: TtsService? = null

        /** Position of the playing item in milliseconds (0 when the service is not running). */
        @JvmStatic
        fun getCurrentAudioPosition(): Long = instance?.position() ?: 0L
    }
}
