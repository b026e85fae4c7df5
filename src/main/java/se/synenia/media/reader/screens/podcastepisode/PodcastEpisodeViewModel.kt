/*
 * Runs a podcast episode screen through an Orbit container whose state holds the shown episode, a
 * loading flag, header visibility and whether the mini player shows. On creation it subscribes to
 * the shared player's state stream and, when no episode was passed in, loads one from the podcast
 * manager. User actions come in through onAction and go to the shared player, and the player's
 * updates then set the episode's isPlaying and isQueued flags. Play and queue fetch the audio URL
 * on demand when the shown episode lacks one, posting an authenticate or error side effect if that
 * fetch fails.
 */
package se.synenia.media.reader.screens.podcastepisode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.Syntax
import org.orbitmvi.orbit.viewmodel.container
import se.synenia.domain.model.HttpError
import se.synenia.domain.model.PodcastEpisode
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.base.R
import se.synenia.media.reader.podcastmanager.PodcastManager
import timber.log.Timber
import unnamed.PlaybackState
import unnamed.AudioPodcast

@KoinViewModel
class PodcastEpisodeViewModel(
    @InjectedParam private val podcastId: String,
    @InjectedParam internal val podcastName: String?,
    @InjectedParam private val podcastCoverUrl: String?,
    @InjectedParam internal val podcastEpisodeId: String,
    @InjectedParam internal val episode: PodcastEpisode?,
    val podcastManager: PodcastManager
) : ViewModel(), ContainerHost<PodcastEpisodeState, PodcastEpisodeSideEffect> {
    /**
     * Set by startObservingAudioState and disposed in onCleared, so player updates stop reaching a
     * cleared view model.
     */
    private var audioUpdatesSubscription: Disposable? = null
    /**
     * Last values taken from the player stream and read by updatePlayState; queuedEpisodes is
     * still the empty list when initialState runs, so isQueued starts false until the first player
     * update.
     */
    internal var currentlyPlaying: ActiveMedia? = null
    internal var queuedEpisodes: List<String> = listOf()
    /** The shared player has an item (playing, paused or loading): the mini player shows then, unless the list scrolls down. */
    private var somethingPlays = false

    /**
     * isPlaying is true only for PlaybackState.Playing, so a loading or paused item counts as not
     * playing here.
     */
    data class ActiveMedia(val podcast: AudioPodcast, val isPlaying: Boolean)

    /**
     * onCreate starts observing the player before loading, and both run inside the container's
     * creation.
     */
    override val container = container<PodcastEpisodeState, PodcastEpisodeSideEffect>(
        initialState = initialState(),
        onCreate = {
            startObservingAudioState()
            loadPodcast()
        }
    )

    val state = container.stateFlow
    val sideEffect = container.sideEffectFlow

    /**
     * When audioUrl is non-null it is used directly; otherwise the URL is fetched by podcastId and
     * podcastEpisodeId. On an access-denied error an Authenticate side effect is posted, and on
     * any other failure a ShowError side effect is posted; in both failure cases actionOnAudio is
     * not called.
     */
    private suspend fun ensureAudioUrl(
        syntax: Syntax<PodcastEpisodeState, PodcastEpisodeSideEffect>,
        audioUrl: String?,
        actionOnAudio: (String) -> Unit
    ) {
        if (audioUrl != null) {
            actionOnAudio(audioUrl)
            return
        }

        Timber.d("Audio url missing, fetching it")
        val withUrlResult = podcastManager.getPodcastEpisodeAudio(podcastId, podcastEpisodeId)
        if (withUrlResult.indicatesSuccess()) {
            Timber.d("Fetched audio url for $podcastName")
            actionOnAudio(withUrlResult.data.audioUrl)
        } else if (withUrlResult.error is HttpError.AccessDeniedError) {
            Timber.e("Access denied when fetching audio url")
            syntax.postSideEffect(PodcastEpisodeSideEffect.Authenticate)
        } else {
            Timber.e("Failed to fetch audio url")
            postError(R.string.an_error_occurred)
        }
    }

    /**
     * A passed-in episode was already mapped by initialState. Every other path ends by setting
     * isLoading back to false, on success and on failure alike.
     */
    private suspend fun loadPodcast() = viewModelScope.launch {
        // Nothing to load when the episode was passed in.
        if (episode != null) {
            return@launch
        }
        intent {
            reduce { state.copy(isLoading = true) }
        }
        val result = podcastManager.getPodcastEpisode(podcastId, podcastEpisodeId)
        if (result.indicatesSuccess()) {
            // The domain duration is a count of seconds turned into a Duration, so 90 becomes
            // 90.seconds, and the cover falls back to the podcast cover when the episode has none.
            val item = result.data.let { podcastEpisode ->
                PodcastEpisodeItem(
                    id = podcastEpisode.slug,
                    publishDate = podcastEpisode.publishDate,
                    duration = podcastEpisode.audio.duration.seconds,
                    title = podcastEpisode.title,
                    displayTitle = podcastEpisode.title,
                    description = podcastEpisode.description,
                    coverImageUrl = coverImageUrlWithFallback(podcastEpisode),
                    audioUrl = podcastEpisode.audioUrl,
                    showPremiumLabel = podcastEpisode.showPremiumLabel
                )
            }
            intent { reduce { state.copy(isLoading = false, episode = item) } }
        } else {
            postError(R.string.an_error_occurred)
            intent { reduce { state.copy(isLoading = false) } }
        }
    }

    /**
     * The flag is cleared at once, without waiting for the player, and the next player update
     * recomputes it anyway.
     */
    private fun pauseEpisode(action: PodcastEpisodeAction.PauseEpisode) = intent {
        PlayerStateHolder.pause()
        reduce {
            state.copy(episode = state.episode?.copy(isPlaying = false))
        }
    }

    private fun playEpisode() = intent {
        // The episode shown (passed in or loaded) gives the metadata; before it is loaded the id
        // from the navigation arguments is used with an empty title, no cover and zero duration.
        val shown = state.episode
        // The id prefers the loaded or passed-in episode's slug and falls back to the navigation
        // id.
        val id = shown?.id ?: podcastEpisodeId
        val audioUrl = shown?.audioUrl
        ensureAudioUrl(this@intent, audioUrl) {
            // The duration is passed as whole seconds, so 90.5 seconds becomes 90, and a missing
            // episode gives 0.
            PlayerStateHolder.playExternalAudio(
                id,
                it,
                shown?.coverImageUrl,
                shown?.title ?: "",
                podcastName.orEmpty(),
                shown?.duration?.inWholeSeconds?.toInt() ?: 0
            )
        }
    }

    private fun postError(stringRes: Int) = intent {
        postSideEffect(PodcastEpisodeSideEffect.ShowError(stringRes))
    }

    /**
     * The queue entry is keyed by the navigation podcastEpisodeId, while isQueued compares queue
     * media ids with the item's slug, so the flag only turns on when those two match.
     */
    private fun queueEpisode() = intent {
        val shown = state.episode
        val audioUrl = shown?.audioUrl
        ensureAudioUrl(this@intent, audioUrl) {
            PlayerStateHolder.addPodcastToTheAudioQueue(
                podcastEpisodeId,
                it,
                shown?.coverImageUrl,
                shown?.title ?: "",
                podcastName.orEmpty(),
                shown?.duration?.inWholeSeconds?.toInt() ?: 0
            )
        }
    }

    /**
     * Removal uses podcastEpisodeId only; the action's own contents are not read.
     */
    private fun removeQueuedEpisode(action: PodcastEpisodeAction.RemoveQueuedEpisode) = intent {
        PlayerStateHolder.removePodcastFromQueue(podcastEpisodeId)
    }

    /**
     * Updates are observed on the main thread. A non-podcast audio item leaves currentlyPlaying
     * null, which makes updatePlayState report not playing. On an error the stream ends under
     * RxJava rules, so no further updates arrive after the error is posted.
     */
    private fun startObservingAudioState() {
        audioUpdatesSubscription = PlayerStateHolder.playerState
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ update ->
                val playbackDetails = update.playbackDetails
                currentlyPlaying = (playbackDetails.audioItem as? AudioPodcast)?.let {
                    ActiveMedia(
                        it,
                        playbackDetails.state == PlaybackState.Playing
                    )
                }

                queuedEpisodes = update.queue.map { it.mediaId }
                somethingPlays = playbackDetails.state.active

                intent {
                    reduce {
                        state.copy(
                            showMediaPlayer = somethingPlays && state.isHeaderVisible,
                            episode = state.episode?.let {
                                updatePlayState(
                                    it,
                                    currentlyPlaying,
                                    queuedEpisodes
                                )
                            }
                        )
                    }
                }
            }, {
                Timber.e("Failed to observe audio state")
                postError(R.string.an_error_occurred)
            })
    }

    /**
     * Scrolling down hides both the header and the mini player. Scrolling up shows the header, and
     * shows the player only if somethingPlays.
     */
    private fun updateScrollState(action: PodcastEpisodeAction.ScreenScrolled) = intent {
        reduce {
            state.copy(isHeaderVisible = !action.isScrollingDown, showMediaPlayer = somethingPlays && !action.isScrollingDown)
        }
    }

    private fun initialState() = PodcastEpisodeState(
        episode = episode?.let { podcastEpisode ->
            PodcastEpisodeItem(
                id = podcastEpisode.slug,
                publishDate = podcastEpisode.publishDate,
                duration = podcastEpisode.audio.duration.seconds,
                title = podcastEpisode.title,
                displayTitle = podcastEpisode.title,
                description = podcastEpisode.description,
                isQueued = queuedEpisodes.contains(podcastEpisode.slug),
                coverImageUrl = coverImageUrlWithFallback(podcastEpisode),
                audioUrl = podcastEpisode.audioUrl,
                showPremiumLabel = podcastEpisode.showPremiumLabel
            )
        }
    )

    /**
     * The episode's own cover wins, and the podcast cover from the navigation arguments is used
     * only when it is null.
     */
    internal fun coverImageUrlWithFallback(episode: PodcastEpisode): String? {
        return episode.coverImageUrl ?: podcastCoverUrl
    }

    /**
     * With "ep-1" playing and an item id of "ep-2", isPlaying is false. A null currentlyPlaying
     * gives false as well, because the null-safe comparison fails before isPlaying is read.
     */
    internal fun updatePlayState(
        episode: PodcastEpisodeItem,
        currentlyPlaying: ActiveMedia?,
        queuedEpisodes: List<String>
    ) =
        episode.copy(
            isPlaying = currentlyPlaying?.podcast?.id == episode.id && currentlyPlaying.isPlaying,
            isQueued = queuedEpisodes.contains(episode.id)
        )

    override fun onCleared() {
        super.onCleared()
        audioUpdatesSubscription?.dispose()
    }

    /**
     * Each action maps to exactly one intent; pause, remove and scroll get the action object
     * passed along.
     */
    fun onAction(action: PodcastEpisodeAction) {
        when (action) {
            is PodcastEpisodeAction.PlayEpisode -> playEpisode()
            is PodcastEpisodeAction.PauseEpisode -> pauseEpisode(action)
            is PodcastEpisodeAction.QueueEpisode -> queueEpisode()
            is PodcastEpisodeAction.RemoveQueuedEpisode -> removeQueuedEpisode(action)
            is PodcastEpisodeAction.ScreenScrolled -> updateScrollState(action)
        }
    }
}
