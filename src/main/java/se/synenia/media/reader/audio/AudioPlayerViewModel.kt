/*
 * Turns the shared player's state stream and timing stream into one screen model, plus one-shot
 * side effects for the audio player view. startObservingAudioState must be called before anything
 * is shown; it replaces any earlier subscriptions. Each state update rebuilds the whole model but
 * carries the timing fields and status bar colour over from the previous model. Each timing update
 * only copies in remaining time, duration and position. User actions send commands to
 * PlayerStateHolder and often update the model right away (a loading state or a new position)
 * until the next stream update replaces it.
 */
package se.synenia.media.reader.audio

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.TimeUnit
import org.koin.android.annotation.KoinViewModel
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.Media
import se.synenia.media.reader.audio.AudioPlayerView.AudioPlayerModel.MaximizedStateSubtitle
import se.synenia.media.reader.audio.AudioPlayerView.AudioPlayerModel.PlayerState
import se.synenia.media.reader.audio.AudioPlayerView.AudioPlayerModel.PlayerState.Error
import se.synenia.media.reader.audio.AudioPlayerView.AudioPlayerModel.PlayerState.Idle
import se.synenia.media.reader.audio.AudioPlayerView.AudioPlayerModel.PlayerState.Loading
import se.synenia.media.reader.audio.AudioPlayerView.AudioPlayerModel.PlayerState.Playing
import se.synenia.media.reader.audio.PlayerStateHolder.QueueItemId
import se.synenia.media.reader.base.generic.extension.formatMillisShort
import se.synenia.media.reader.imageloader.IssueMediaThumbnail
import se.synenia.media.reader.utils.UiOneTimeEvent
import unnamed.AudioArticle
import unnamed.AudioItem
import unnamed.AudioPodcast
import unnamed.Logger
import unnamed.MediaIds
import unnamed.PlaybackState

/**
 * Its mutable fields are touched from the two main-thread subscribers and from the public action
 * methods; lastPlaybackState is the only copy of the raw playback details it keeps.
 */
@KoinViewModel
class AudioPlayerViewModel : ViewModel() {
    companion object {
        // A distinct instance, compared by identity to mark a queue that has not been received yet
        private val UNINITIALIZED_QUEUE_LIST = ArrayList<AudioPlayerView.AudioQueueItemModel>()
        private const val DEFAULT_FORMATTED_DURATION = "00:00"

        /**
         * Compares by identity, so an empty queue that came from the stream is not counted as
         * uninitialized; only the sentinel instance itself is.
         */
        fun List<AudioPlayerView.AudioQueueItemModel>.isUninitialized() =
            this === UNINITIALIZED_QUEUE_LIST

        /**
         * Decides whether a queue update alone should force the player to be shown. Example: the
         * old model has 2 queue items and the new queue has 3, so the result is true; with 3 and 3
         * it is false.
         */
        private fun shouldDisplayPlayerAfterQueueChange(
            playbackDetails: PlaybackDetails,
            currentModel: AudioPlayerView.AudioPlayerModel?,
            queueItems: List<AudioQueueItem>,
        ): Boolean {

            // Only the item count is compared, so swapping items for the same number of others
            // does not count as a change.
            fun isQueueSizeChange() =
                currentModel?.queueItems?.size?.let { it != queueItems.size } ?: false

            // With no previous model, or an empty new queue, a queue change never forces the
            // player to be shown.
            return if (currentModel == null || queueItems.isEmpty()) {
                false
            } else if (currentModel.queueItems.isUninitialized()) {
                //in this case we get the initial state with queueItems as UNINITIALIZED_QUEUE_LIST
                playbackDetails.state != PlaybackState.Closed
            } else {
                // The first real queue after the sentinel shows the player unless playback is
                // Closed; every later queue shows it only when the size differs.
                isQueueSizeChange()
            }
        }

        /**
         * Passes the sentinel through by identity, so the next update can still tell that no queue
         * has been received yet.
         */
        private fun toViewQueueItems(queueItems: List<AudioQueueItem>): List<AudioPlayerView.AudioQueueItemModel> {
            return if(queueItems.isUninitialized()) {
                UNINITIALIZED_QUEUE_LIST
            } else {
                queueItems.map { audioQueueItem ->
                    AudioPlayerView.AudioQueueItemModel(
                        audioQueueItem.queueId,
                        audioQueueItem.mediaId,
                        audioQueueItem.title,
                        audioQueueItem.subtitle,
                        audioQueueItem.audioItem.createThumbnailDataObject()
                    )
                }
            }
        }
    }

    /**
     * Side effects are wrapped in UiOneTimeEvent so the view can act on each one once.
     */
    interface AudioPlayerSideEffect
    data class AudioPlayerUiEvent(val sideEffect: AudioPlayerSideEffect) : UiOneTimeEvent<AudioPlayerSideEffect>(sideEffect)
    data object ErrorPlayingAudio : AudioPlayerSideEffect
    data object ResetMiniPlayerStateEvent : AudioPlayerSideEffect

    /**
     * The starting model is Idle with the player hidden and holds the sentinel queue; duration,
     * position and colour keep their constructor defaults.
     */
    private val mutableUiState = MutableLiveData<AudioPlayerView.AudioPlayerModel>(
        AudioPlayerView.AudioPlayerModel(
            currentlyPlayingMediaId = "",
            playerState = PlayerState.Idle(false),
            formattedTimeDuration = "",
            title = "",
            maxPlayerSubtitle = MaximizedStateSubtitle("", ""),
            miniPlayerSubtitle = "",
            imageData = null,
            queueItems = UNINITIALIZED_QUEUE_LIST,
            hasPreviousInPlaylist = false,
            hasNextInPlaylist = false,
        )
    )
    val uiState: LiveData<AudioPlayerView.AudioPlayerModel>
        get() = mutableUiState

    /**
     * Kept apart from uiState, so a reset or error signal is emitted once per transition instead
     * of being part of the state that is re-read.
     */
    private val uiEvents = MutableLiveData<AudioPlayerUiEvent>()
    fun observeUiEvents(): LiveData<AudioPlayerUiEvent> = uiEvents

    private var audioUpdatesSubscription: Disposable? = null
    private var playbackTimingDetailsSubscription: Disposable? = null
    private var lastPlaybackState: PlaybackDetails? = null

    /**
     * Disposes any earlier subscriptions first, so calling this twice does not deliver each update
     * twice.
     */
    fun startObservingAudioState() {
        audioUpdatesSubscription?.dispose()
        audioUpdatesSubscription = PlayerStateHolder.playerState
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { playerStateUpdate ->
                    val playbackDetails = playerStateUpdate.playbackDetails
                    val queueItems = playerStateUpdate.queue
                    val hasPrevious = playerStateUpdate.previousItemAvailable
                    val hasNext = playerStateUpdate.nextItemAvailable
                    val currentModel = mutableUiState.value
                    // Computed against the model from before this update, because it compares the
                    // old queue size with the new one.
                    val shouldDisplayPlayerAfterQueueChange = shouldDisplayPlayerAfterQueueChange(playbackDetails, currentModel, queueItems)

                    // These flags are read from the old model so the side-effect logic sees the
                    // transition, not the new state.
                    val isCurrentlyPlaying = (currentModel?.playerState?.isPlaying == true)
                    val isCurrentlyInError = (currentModel?.playerState?.isError == true)
                    val currentlyPlayingMediaId = currentModel?.currentlyPlayingMediaId ?: ""

                    // Runs before the new model is posted, so the view receives the event first.
                    resetPlayerUiToDisplayMiniPlayerIfNeeded(playbackDetails, isCurrentlyPlaying, currentlyPlayingMediaId, shouldDisplayPlayerAfterQueueChange, isCurrentlyInError)

                    // The state stream carries no timing, so the timing fields fall back to the
                    // previous model's values, or to "00:00" and null when there is none.
                    val updatedModel = AudioPlayerView.AudioPlayerModel(
                        currentlyPlayingMediaId = playbackDetails.mediaId,
                        playerState = playbackDetails.toPlayerState(shouldDisplayPlayerAfterQueueChange),
                        title = getTitle(playbackDetails),
                        maxPlayerSubtitle = maxPlayerSubtitle(playbackDetails),
                        miniPlayerSubtitle = miniPlayerSubtitle(playbackDetails),
                        imageData = playbackDetails.createThumbnailDataObject(),
                        queueItems = toViewQueueItems(queueItems),
                        hasPreviousInPlaylist = hasPrevious,
                        hasNextInPlaylist = hasNext,
                        formattedTimeDuration = currentModel?.formattedTimeDuration ?: DEFAULT_FORMATTED_DURATION,
                        duration = currentModel?.duration,
                        position = currentModel?.position,
                        statusBarColor = currentModel?.statusBarColor
                    )

                    mutableUiState.value = updatedModel
                    // Saved for controlButtonClicked, which decides between pause and resume from
                    // the raw playback state.
                    lastPlaybackState = playbackDetails
                },
                { Logger.error() }
            )

        playbackTimingDetailsSubscription?.dispose()
        // Only patches the timing fields of the current model, and does nothing while that model
        // is null.
        playbackTimingDetailsSubscription = PlayerStateHolder.playerTimingUpdates
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ timing ->
                mutableUiState.value?.let { currentModel ->
                    val updatedModel = currentModel.copy(
                        formattedTimeDuration = timing.remaining.formatMillisShort(),
                        duration = timing.duration.toSecondsInt(),
                        position = timing.position.toSecondsInt()
                    )
                    mutableUiState.value = updatedModel
                }
            }, { Logger.error() })
    }

    /**
     * For an article, builds a JPEG thumbnail from its title id, issue id and thumbnail id; for a
     * podcast, uses its image URL if one is set; otherwise null. The mapping is the same as the
     * AudioItem extension near the end of the file.
     */
    private fun PlaybackDetails.createThumbnailDataObject(): ImageData? {
        return when(val audioQueueItem = audioItem) {
            is AudioArticle -> {
                ImageData.PrenlyImage(
                    IssueMediaThumbnail(
                        IssueIdentifier(
                            audioQueueItem.titleId,
                            audioQueueItem.issueId
                        ),
                        Media(audioQueueItem.thumbnailId, mimeType = "image/jpeg", access = 0L)
                    )
                )
            }
            is AudioPodcast -> {
                audioQueueItem.imageUrl?.let { ImageData.ImageUrl(it) }
            }
            else -> null
        }
    }

    private fun getTitle(playbackDetails: PlaybackDetails): String {
        return playbackDetails.audioItem?.title.orEmpty()
    }

    /**
     * This when has no else branch, so it must cover every case of the item's type; a missing item
     * gives an empty subtitle.
     */
    private fun miniPlayerSubtitle(playbackDetails: PlaybackDetails): String = when (val audioItem = playbackDetails.audioItem) {
        is AudioArticle -> audioItem.issueTitle
        is AudioPodcast -> audioItem.subtitle
        null -> ""
    }

    /**
     * A podcast puts its subtitle in the section slot and leaves the issue title empty.
     */
    private fun maxPlayerSubtitle(playbackDetails: PlaybackDetails): AudioPlayerView.AudioPlayerModel.MaximizedStateSubtitle = when (val audioItem = playbackDetails.audioItem) {
        is AudioArticle -> AudioPlayerView.AudioPlayerModel.MaximizedStateSubtitle(
            issueTitle = audioItem.issueTitle,
            sectionDescription = audioItem.sectionName
        )

        is AudioPodcast -> AudioPlayerView.AudioPlayerModel.MaximizedStateSubtitle(
            issueTitle = "",
            sectionDescription = audioItem.subtitle
        )

        else -> AudioPlayerView.AudioPlayerModel.MaximizedStateSubtitle(
            issueTitle = "",
            sectionDescription = ""
        )
    }

    /**
     * Emits at most one event, checked in order. Example: the state is Playing and the old model
     * was playing a different media id, so it emits a reset. An error fires only when entering
     * Error, so repeated Error updates do not repeat it.
     */
    private fun resetPlayerUiToDisplayMiniPlayerIfNeeded(
        playbackDetails: PlaybackDetails,
        isCurrentlyPlaying: Boolean?,
        currentlyPlayingMediaId: String,
        shouldDisplayPlayerAfterQueueChange: Boolean,
        isCurrentlyInError: Boolean
    ) {
        // reset the mini player when playback starts or switches to another media
        val sideEffect = if (playbackDetails.state == PlaybackState.Playing && (isCurrentlyPlaying == false || currentlyPlayingMediaId != playbackDetails.mediaId)) {
            AudioPlayerUiEvent(ResetMiniPlayerStateEvent)
        } else if (playbackDetails.state == PlaybackState.Error && !isCurrentlyInError) {
            AudioPlayerUiEvent(ErrorPlayingAudio)
        } else if (shouldDisplayPlayerAfterQueueChange) {
            AudioPlayerUiEvent(ResetMiniPlayerStateEvent)
        } else return

        uiEvents.value = sideEffect
    }

    /**
     * The colour survives later state updates because they copy statusBarColor from the old model.
     */
    fun statusBarColorChanged(color: Int) {
        mutableUiState.value = mutableUiState.value?.copy(statusBarColor = color)
    }

    /**
     * The model switches to Loading at once. The toggle reads lastPlaybackState rather than the
     * model, which is now Loading. If no state has arrived yet, it only logs, and Loading stays
     * until the next update.
     */
    fun controlButtonClicked() {
        sendModelWithLoadingState()

        lastPlaybackState?.also { playbackDetails ->
            if (playbackDetails.isPlaying) {
                PlayerStateHolder.pause()
            } else {
                PlayerStateHolder.resume()
            }
        } ?: run { Logger.error() }
    }

    private fun sendModelWithLoadingState() {
        mutableUiState.value = mutableUiState.value?.copy(playerState = PlayerState.Loading)
    }

    /**
     * The UI is only changed through the state update that follows the close.
     */
    fun closeAudioButtonClicked() {
        PlayerStateHolder.close()
    }

    /**
     * Both subscriptions end with the view model; without this they would keep posting to
     * LiveData.
     */
    override fun onCleared() {
        super.onCleared()
        audioUpdatesSubscription?.dispose()
        playbackTimingDetailsSubscription?.dispose()
    }

    /**
     * Moves the shown position at once by the delta in whole seconds. It is not clamped here,
     * stays null if it was null, and the next timing update replaces it.
     */
    fun skipBackClicked() {
        PlayerStateHolder.seekBy(PlayerStateHolder.SEEK_DELTA_SKIP_BACK)
        mutableUiState.value = mutableUiState.value?.copy(position = mutableUiState.value?.position?.plus(PlayerStateHolder.SEEK_DELTA_SKIP_BACK.toSecondsInt()))
    }

    fun skipForwardClicked() {
        PlayerStateHolder.seekBy(PlayerStateHolder.SEEK_DELTA_SKIP_FORWARD)
        mutableUiState.value = mutableUiState.value?.copy(position = mutableUiState.value?.position?.plus(PlayerStateHolder.SEEK_DELTA_SKIP_FORWARD.toSecondsInt()))
    }

    /**
     * Loading is shown until the state stream reports the next item.
     */
    fun onSkipToNextClicked() {
        sendModelWithLoadingState()
        PlayerStateHolder.nextItem()
    }

    fun onSkipToPreviousClicked() {
        sendModelWithLoadingState()
        PlayerStateHolder.previousItem()
    }

    /**
     * The position is in seconds and is sent as millis, for example 75 becomes 75000.
     */
    fun userChangedPosition(position: Int) {
        PlayerStateHolder.seekTo(position.toMillisLong())
        mutableUiState.value = mutableUiState.value?.copy(position = position)
    }

    fun queueCleared() {
        PlayerStateHolder.clearQueue()
    }

    /**
     * The raw Long is wrapped in QueueItemId before it is passed on; the same happens when a queue
     * item is selected.
     */
    fun queueItemRemoved(queueId: Long) {
        PlayerStateHolder.removeItemFromQueue(QueueItemId(queueId))
    }

    fun playSelectedQueueItem(queueId: Long) {
        PlayerStateHolder.playSelectedQueueItem(QueueItemId(queueId))
    }
}

private fun AudioItem.createThumbnailDataObject(): ImageData? =
    when (this) {
        is AudioArticle -> {
            ImageData.PrenlyImage(
                IssueMediaThumbnail(
                    IssueIdentifier(titleId, issueId),
                    Media(thumbnailId, "image/jpeg", 0L),
                ),
            )
        }

        is AudioPodcast -> {
            imageUrl?.let { ImageData.ImageUrl(it) }
        }

        else -> null
    }

/**
 * Converts seconds to millis for seekTo.
 */
private fun Int.toMillisLong(): Long = TimeUnit.SECONDS.toMillis(toLong())

/**
 * Playing, Error and Loading map directly. Any other state gives Idle, and the player is shown if
 * the state is active, the queue changed, or the media id is not valid while the state is not
 * Closed.
 */
private fun PlaybackDetails.toPlayerState(shouldDisplayPlayerAfterQueueChange: Boolean) = when (state) {
    PlaybackState.Playing -> Playing
    PlaybackState.Error -> Error
    PlaybackState.Loading -> Loading
    else -> {
        val shouldDisplayPlayer =
            state.active ||
                shouldDisplayPlayerAfterQueueChange ||
                (!MediaIds.isValid(mediaId) && state != PlaybackState.Closed)
        Idle(shouldDisplayPlayer)
    }
}

/**
 * Truncates, for example 1999 ms becomes 1.
 */
private fun Long.toSecondsInt(): Int = TimeUnit.MILLISECONDS.toSeconds(this).toInt()
