package se.synenia.media.reader.screens.podcastepisode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.intent
import org.orbitmvi.orbit.syntax.simple.postSideEffect
import org.orbitmvi.orbit.syntax.simple.reduce
import org.orbitmvi.orbit.viewmodel.container
import se.synenia.domain.model.HttpError
import se.synenia.domain.model.PodcastEpisode
import se.synenia.domain.model.PodcastEpisodeAudio
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.base.R
import se.synenia.media.reader.podcastmanager.PodcastManager
import timber.log.Timber
import unnamed.PlaybackState
import unnamed.PodcastAudioItem

@KoinViewModel
class PodcastEpisodeViewModel(
    @InjectedParam private val podcastId: String,
    @InjectedParam internal val podcastName: String,
    @InjectedParam private val podcastCoverUrl: String,
    @InjectedParam internal val podcastEpisodeId: String,
    @InjectedParam internal val episode: PodcastEpisode?,
    val podcastManager: PodcastManager
) : ViewModel(), ContainerHost<PodcastEpisodeState, PodcastEpisodeSideEffect> {
    private var audioUpdatesSubscription: Disposable? = null
    internal var currentlyPlaying: ActiveMedia? = null
    internal var queuedEpisodes: List<String> = listOf()

    data class ActiveMedia(val podcast: PodcastAudioItem, val isPlaying: Boolean)

    override val container = container<PodcastEpisodeState, PodcastEpisodeSideEffect>(
        initialState = initialState(),
        onCreate = {
            startObservingAudioState()
            loadPodcast()
        }
    )

    val state = container.stateFlow
    val sideEffect = container.sideEffectFlow

    private suspend fun ensureAudioUrl(
        syntax: SimpleSyntax<PodcastEpisodeState, PodcastEpisodeSideEffect>,
        audioUrl: String?,
        actionOnAudio: (String) -> Unit
    ) {
        // A known url skips the network fetch. Otherwise the episode audio is requested and the
        // action runs only on success.
        if (audioUrl != null) {
            actionOnAudio(audioUrl)
            return
        }

        Timber.d("Audio url missing, fetching it")
        val withUrlResult = podcastManager.getPodcastEpisodeAudio(podcastId, podcastEpisodeId)
        if (withUrlResult.indicatesSuccess()) {
            Timber.d("Fetched audio url for $podcastName")
            // On success the data is expected to be a PodcastEpisodeAudio; any other type throws
            // here.
            actionOnAudio((withUrlResult.data as PodcastEpisodeAudio).audioUrl)
        } else if (withUrlResult.error is HttpError.AccessDeniedError) {
            Timber.e("Access denied when fetching audio url")
            syntax.postSideEffect(PodcastEpisodeSideEffect.Authenticate)
        } else {
            Timber.e("Failed to fetch audio url")
            postError(R.string.an_error_occurred)
        }
    }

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
            val item = (result.data as PodcastEpisode).let { podcastEpisode ->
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
            // The loaded item keeps the default playing and queued flags until the next player
            // emission passes it through updatePlayState.
            intent { reduce { state.copy(isLoading = false, episode = item) } }
        } else {
            postError(R.string.an_error_occurred)
            intent { reduce { state.copy(isLoading = false) } }
        }
    }

    private fun pauseEpisode(action: PodcastEpisodeAction.PauseEpisode) = intent {
        PlayerStateHolder.pause()
        // The episode is marked paused at once, without waiting for the player to report it.
        reduce {
            state.copy(episode = state.episode?.copy(isPlaying = false))
        }
    }

    private fun playEpisode() = intent {
        // Without a passed-in episode the id from the navigation arguments is used and the
        // metadata falls back to an empty title, no cover and zero duration.
        val id = episode?.slug ?: podcastEpisodeId
        val audioUrl = episode?.audioUrl
        ensureAudioUrl(this@intent, audioUrl) {
            PlayerStateHolder.playExternalAudio(
                id,
                it,
                episode?.let { coverImageUrlWithFallback(it) },
                episode?.title ?: "",
                podcastName,
                episode?.audio?.duration ?: 0
            )
        }
    }

    private fun postError(stringRes: Int) = intent {
        postSideEffect(PodcastEpisodeSideEffect.ShowError(stringRes))
    }

    private fun queueEpisode() = intent {
        val audioUrl = episode?.audioUrl
        ensureAudioUrl(this@intent, audioUrl) {
            PlayerStateHolder.addPodcastToTheAudioQueue(
                podcastEpisodeId,
                it,
                episode?.let { coverImageUrlWithFallback(it) },
                episode?.title ?: "",
                podcastName,
                episode?.audio?.duration ?: 0
            )
        }
    }

    private fun removeQueuedEpisode(action: PodcastEpisodeAction.RemoveQueuedEpisode) = intent {
        // Does nothing when no episode was passed in.
        episode?.slug?.let { PlayerStateHolder.removePodcastFromQueue(it) }
    }

    private fun startObservingAudioState() {
        audioUpdatesSubscription = PlayerStateHolder.playerState
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ update ->
                val playbackDetails = update.playbackDetails
                // A non-podcast audio item or no item at all leaves currentlyPlaying null, so no
                // episode shows as playing.
                currentlyPlaying = (playbackDetails.audioItem as? PodcastAudioItem)?.let {
                    ActiveMedia(
                        it,
                        playbackDetails.state == PlaybackState.Playing
                    )
                }

                queuedEpisodes = update.queue.map { it.mediaId }

                intent {
                    reduce {
                        state.copy(
                            episode = state.episode?.let {
                                // Recomputed on every player emission, so the episode's playing
                                // and queued flags always follow the player rather than the last
                                // user action.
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
                // After an error the subscription ends and is not restarted, so play state stops
                // updating for this screen.
                Timber.e("Failed to observe audio state")
                postError(R.string.an_error_occurred)
            })
    }

    private fun updateScrollState(action: PodcastEpisodeAction.ScreenScrolled) = intent {
        reduce {
            // The header is shown while scrolling up and hidden while scrolling down.
            state.copy(isHeaderVisible = !action.isScrollingDown)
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
                isQueued = queuedEpisodes.contains(podcastEpisode.guid),
                coverImageUrl = coverImageUrlWithFallback(podcastEpisode),
                audioUrl = podcastEpisode.audioUrl,
                showPremiumLabel = podcastEpisode.showPremiumLabel
            )
        }
    )

    internal fun coverImageUrlWithFallback(episode: PodcastEpisode): String {
        // The episode's own cover is used when present, otherwise the podcast cover.
        return episode.coverImageUrl ?: podcastCoverUrl
    }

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
        // Stops the player subscription so it no longer posts intents into a cleared container.
        audioUpdatesSubscription?.dispose()
    }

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
