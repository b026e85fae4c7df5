/*
 * Keeps a single app-wide mirror of the audio player's state and forwards user commands to it. At
 * startup it combines the connection's playback, queue and metadata streams. It converts the
 * queue, updates the cached details and emits a CurrentPlayerState that screens observe through
 * playerState. Commands go through the connection's media controller, as transport controls or
 * custom actions. Where the controller is null, most commands only log. Several commands are gated
 * on the cached playback state. Queue lookups and removals use lastFetchedQueue, so they act on
 * the most recently received snapshot.
 */
package se.synenia.media.reader.audio

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import se.synenia.domain.model.Article
import se.synenia.domain.model.ArticleInfo
import se.synenia.domain.model.Issue
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.tts.TtsService
import unnamed.AudioArticle
import unnamed.AudioConnection
import unnamed.AudioPodcast
import unnamed.Logger
import unnamed.PlaybackState
import unnamed.PlayerStateCombiner
import unnamed.QueueEntry
import unnamed.QueueHolder

/**
 * Sentinel for a queue that has not arrived yet. It is compared by identity, so a real empty queue
 * is never mistaken for it.
 */
private val UNINITIALIZED_QUEUE_LIST = mutableListOf<AudioQueueItem>()

/**
 * The NULL_LIST sentinel is checked by identity and mapped to this file's own sentinel. Any other
 * list becomes a new list with one AudioQueueItem per entry, in order.
 */
private fun List<QueueEntry>.toDomainQueue(): List<AudioQueueItem> =
    when {
        // Sentinel value provided by QueueHolder
        this === QueueHolder.NULL_LIST ->
            UNINITIALIZED_QUEUE_LIST

        else ->
            ArrayList<AudioQueueItem>().also { resultList ->
                this.forEach { messageQueueItem ->
                    val audioItem = messageQueueItem.audioItem
                    // Convert list of QueueHolder items to AudioQueueItems
                    val audioQueueItem =
                        AudioQueueItem(
                            mediaId = audioItem.id,
                            queueId = messageQueueItem.queueId,
                            title = audioItem.title,
                            duration = audioItem.duration,
                            audioItem = audioItem,
                        )
                    resultList.add(audioQueueItem)
                }
            }
    }

fun List<AudioQueueItem>.isUninitialized(): Boolean = this === UNINITIALIZED_QUEUE_LIST

/**
 * Gives the name of the article's first section, or an empty string when no section is found.
 */
fun Issue.firstSectionOrNull(articleId: Int): String = getSectionsByArticleId(articleId)?.firstOrNull()?.name ?: ""

object PlayerStateHolder {
    /**
     * Last known playback details. It starts as Stopped with no item and an empty media id.
     * Updates copy the previous value, so fields not set from a change keep their earlier values.
     */
    internal val details = AtomicReference(PlaybackDetails(state = PlaybackState.Stopped, audioItem = null, mediaId = ""))
    /**
     * Seeded so a new subscriber gets a value at once: stopped, with the uninitialized queue,
     * before the connection reports anything.
     */
    private val audioPlayerCurrentState = BehaviorSubject.createDefault(CurrentPlayerState(details.get(), UNINITIALIZED_QUEUE_LIST, repeatAll = false, random = false))
    private var playerStateDisposable: Disposable = Disposable.empty()
    internal var lastFetchedQueue: List<AudioQueueItem> = UNINITIALIZED_QUEUE_LIST

    const val SEEK_DELTA_SKIP_BACK = -15000L
    const val SEEK_DELTA_SKIP_FORWARD = 15000L

    /**
     * Built with the application context when the object is first accessed. It is connected at the
     * end of init.
     */
    private val connection = AudioConnection(SyneniaReaderApplication.context)

    @JvmInline
    value class QueueItemId(val id: Long)
    data class QueueItemData(val issue: Issue, val articleId: Int, val articleName: String)

    init {
        // combineLatest waits for each source to emit once. Metadata is seeded with empty
        // metadata, so the first state does not wait for a metadata change.
        playerStateDisposable = Observable.combineLatest(
            connection.playbackStates,
            connection.queueChanges,
            connection.metadataChanges.startWithItem(MediaMetadataCompat.Builder().build()),
            PlayerStateCombiner,
        )
            .subscribe { playerStateChange ->
                lastFetchedQueue = playerStateChange.queue.toDomainQueue()
                // The queue is stored before the details and the emission. Code reacting to the
                // new state therefore sees the matching queue in lastFetchedQueue.
                details.set(
                    details.get().copy(
                        state = playerStateChange.playbackState.state,
                        duration = playerStateChange.trackChange.duration,
                        audioItem = playerStateChange.trackChange.audioItem,
                        mediaId = playerStateChange.trackChange.audioItem?.id ?: "",
                    ),
                )
                audioPlayerCurrentState.onNext(
                    CurrentPlayerState(
                        playbackDetails = details.get(),
                        queue = lastFetchedQueue,
                        repeatAll = playerStateChange.playbackState.repeatAll,
                        random = playerStateChange.playbackState.random,
                    ),
                )
            }

        connection.connect()
    }

    /**
     * Builds the queue item for an issue article. Issue "abc" and article 42 give id "abc:42" and
     * content URI "QUEUE:abc:42". A null name becomes empty, the thumbnail id is the article image
     * hash or null, and validDuration is 0.
     */
    private fun prenlyAudioFromIssueAndArticle(issue: Issue, articleId: Int, articleName: String?): AudioArticle {
        val dummyId = "${issue.id}:$articleId"
        return AudioArticle(
            titleId = issue.identifier.titleId,
            issueId = issue.id,
            issueTitle = issue.name,
            articleId = articleId.toLong(),
            sectionName = issue.firstSectionOrNull(articleId),
            articleName = articleName ?: "",
            thumbnailId = issue.getArticleInfo(articleId)?.imageData?.hash,
            contentId = Uri.parse("QUEUE:$dummyId"),
            id = dummyId,
            validDuration = 0,
        )
    }

    private fun getThumbnailId(issue: Issue, articleId: Int): String? = issue.getArticleInfo(articleId)?.imageData?.hash

    val playerState: Observable<CurrentPlayerState> get() = audioPlayerCurrentState

    /**
     * Returns false until a queue has been received, because the sentinel list is empty.
     */
    fun isArticleInAudioQueue(articleId: Long, issueId: String): Boolean = lastFetchedQueue.any { it.audioItem is AudioArticle && it.audioItem.matches(articleId, issueId) }

    /**
     * Every article becomes a media description, and the whole list goes to the player in one
     * custom action. With no controller nothing is sent, and only a debug line is logged.
     */
    fun playItemsBatch(articles: List<QueueItemData>) {
        val audioItems = articles.map { (issue, articleId, articleName) ->
            prenlyAudioFromIssueAndArticle(
                issue = issue,
                articleId = articleId,
                articleName = articleName,
            )
        }
        val mediaDescriptions = audioItems.map { it.mediaDescription() }
        connection.mediaController?.transportControls?.sendCustomAction(
            "media.action.PLAY_ALL_ITEMS",
            Bundle().apply {
                // ArrayList because of Java bullshit
                putParcelableArrayList("media.action.PLAY_ALL_ITEMS_ITEMS_KEY", ArrayList(mediaDescriptions))
            },
        ) ?: Logger.debug()
    }

    /**
     * Stop is sent only while the cached state is active, and pause only while it is Playing. In
     * other states the call only logs.
     */
    fun stop() {
        if (details.get().state.active) {
            connection.mediaController?.transportControls?.stop() ?: Logger.debug()
        } else {
            Logger.debug()
        }
    }

    fun pause() {
        if (details.get().state == PlaybackState.Playing) {
            connection.mediaController?.transportControls?.pause() ?: Logger.debug()
        } else {
            Logger.debug()
        }
    }

    /**
     * Unlike stop and pause, this is not gated on the cached state.
     */
    fun resume() {
        connection.resume()
    }

    fun seekTo(time: Long) {
        if (details.get().state.active) {
            connection.seekTo(time)
        } else {
            Logger.debug()
        }
    }

    fun seekBy(delta: Long) {
        if (details.get().state.active) {
            // relative seeks share the absolute seek call, shifted by a fixed offset
            connection.seekTo(delta + -4611686018427387904L)
        } else {
            Logger.debug()
        }
    }

    /**
     * switchMap restarts the ticker on every state emission. While playing, it ticks once a second
     * on the io scheduler, with the first tick after one second. Any other state switches to
     * never, so ticks stop. Each property access builds a new stream.
     */
    val playerTimingUpdates: Observable<PlaybackTiming> get() {
        val withEvents = playerState.switchMap { playerState ->
            if (playerState.playbackDetails.state == PlaybackState.Playing) {
                Observable.interval(1, TimeUnit.SECONDS, Schedulers.io())
            } else {
                Observable.never()
            }
        }
        // Each tick pairs the cached duration with the position read from the TTS service at that
        // moment.
        return withEvents.map {
            val position = TtsService.getCurrentAudioPosition()
            PlaybackTiming(details.get().duration, position)
        }
    }

    /**
     * Plays the podcast at once through the connection, with the audio URL parsed as its content
     * URI.
     */
    fun playExternalAudio(id: String, audioUrl: String, imageUrl: String?, title: String, subtitle: String, validDuration: Int) {
        connection.playFromItem(
            AudioPodcast(
                validDuration = validDuration,
                contentId = Uri.parse(audioUrl),
                id = id,
                imageUrl = imageUrl,
                title = title,
                description = subtitle,
            ),
        )
    }

    /**
     * Builds the same podcast item as playExternalAudio but appends it to the queue. Without a
     * controller it does nothing and logs nothing.
     */
    fun addPodcastToTheAudioQueue(id: String, audioUrl: String, imageUrl: String?, title: String, subtitle: String, validDuration: Int) {
        val mediaDescription = AudioPodcast(
            validDuration = validDuration,
            contentId = Uri.parse(audioUrl),
            id = id,
            imageUrl = imageUrl,
            title = title,
            description = subtitle,
        ).mediaDescription()
        connection.mediaController?.let { it.addQueueItem(mediaDescription) }
    }

    fun startOrResume(issue: Issue, article: Article) {
        startOrResume(issue, article.id, article.name)
    }

    fun startOrResume(issue: Issue, articleInfo: ArticleInfo) {
        startOrResume(issue, articleInfo.id, articleInfo.headline)
    }

    /**
     * Resumes when the cached details show this same issue and article paused. Otherwise it starts
     * the article again as a new item.
     */
    private fun startOrResume(issue: Issue, articleId: Int, articleName: String) {
        if (details.get().isPausedSame(issue.id, articleId.toLong())) {
            connection.resume()
        } else {
            startPlayback(issue, articleId, articleName)
        }
    }

    private fun startPlayback(issue: Issue, articleId: Int, articleName: String) {
        val audioArticle = prenlyAudioFromIssueAndArticle(issue, articleId, articleName)
        connection.playFromItem(audioArticle)
    }

    fun addItemToQueue(issue: Issue, articleId: Int, articleName: String) {
        val item = prenlyAudioFromIssueAndArticle(issue, articleId, articleName)
        val mediaDescription = item.mediaDescription()
        connection.mediaController?.let { it.addQueueItem(mediaDescription) }
    }

    fun nextItem() {
        connection.mediaController?.transportControls?.skipToNext() ?: Logger.debug()
    }

    fun previousItem() {
        connection.mediaController?.transportControls?.skipToPrevious() ?: Logger.debug()
    }

    fun close() {
        connection.mediaController?.transportControls?.sendCustomAction("media.action.CLOSE", Bundle.EMPTY) ?: Logger.debug()
    }

    fun clearQueue() {
        connection.mediaController?.transportControls?.sendCustomAction("media.action.REMOVE_ALL", null) ?: Logger.debug()
    }

    /**
     * Takes the queue id of an entry, not its media id.
     */
    fun playSelectedQueueItem(selectedQueueItemId: QueueItemId) {
        connection.mediaController?.transportControls?.skipToQueueItem(selectedQueueItemId.id) ?: Logger.debug()
    }

    fun removeItemFromQueue(queueItemId: QueueItemId) {
        removeItemFromQueue { it.queueId == queueItemId.id }
    }

    fun removeItemFromQueueByArticleId(articleId: Long, issueId: String) {
        removeItemFromQueue { it.audioItem is AudioArticle && it.audioItem.matches(articleId, issueId) }
    }

    fun removePodcastFromQueue(podcastEpisodeId: String) {
        removeItemFromQueue { it.audioItem is AudioPodcast && it.audioItem.id == podcastEpisodeId }
    }

    /**
     * Only the first match in the last received queue is removed, by rebuilding that item's media
     * description. Nothing happens when there is no match or no controller.
     */
    private fun removeItemFromQueue(predicate: (AudioQueueItem) -> Boolean) {
        lastFetchedQueue.find(predicate)?.let { queueItem ->
            connection.mediaController?.let { it.removeQueueItem(queueItem.audioItem.mediaDescription()) }
        }
    }
}
