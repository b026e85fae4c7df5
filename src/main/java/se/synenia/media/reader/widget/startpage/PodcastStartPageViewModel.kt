/*
 * Drives a podcast start-page component: UI actions become Orbit intents that update a list of
 * episode items or post side effects for navigation, sign-in and errors. When the container is
 * created, it subscribes to the shared player state and caches the current podcast and the queue
 * ids in fields. Every player update, and every finished load, derives each episode's playing and
 * queued flags from that cache. Initialize must be the first action, because loading reads the
 * params and component id it stores.
 */
package se.synenia.media.reader.widget.startpage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.Syntax
import org.orbitmvi.orbit.viewmodel.container
import kotlin.time.DurationUnit
import se.synenia.domain.model.HttpError
import se.synenia.domain.model.startpage.PodcastStartPageComponentParams
import se.synenia.domain.model.startpage.SortOrderType
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.base.R
import se.synenia.media.reader.podcastmanager.PodcastManager
import unnamed.AudioPodcast
import unnamed.PlaybackState
import unnamed.Logger
import io.reactivex.rxjava3.disposables.Disposable

@KoinViewModel
class PodcastStartPageViewModel(
    private val podcastManager: PodcastManager,
) : ViewModel(), ContainerHost<PodcastComponentState, PodcastComponentSideEffect> {

    /**
     * The creation block starts the player-state subscription, so player updates can reach the
     * cache before any episodes are loaded.
     */
    override val container = container<PodcastComponentState, PodcastComponentSideEffect>(PodcastComponentState()) {
        startObservingAudioState()
    }

    private var audioUpdatesSubscription: Disposable? = null
    /**
     * Written only by the subscription callback and read by loadEpisodes, so a list loaded after
     * an update still shows the right flags. It is null when the player's item is not an
     * AudioPodcast.
     */
    private var currentlyPlaying: ActiveMedia? = null
    /**
     * Player queue media ids, matched against episode slugs to set isQueued.
     */
    private var queuedEpisodes = listOf<String>()

    /**
     * Reading this before Initialize throws, and loadEpisodes reads sortOrderType from it.
     */
    lateinit var params: PodcastStartPageComponentParams
    private var componentId: Int = 0

    // ---------------------------------------------------------------------------
    // Actions
    // ---------------------------------------------------------------------------

    fun onAction(action: PodcastComponentAction) {
        when (action) {
            is PodcastComponentAction.PlayEpisode   -> playEpisode(action.episode)
            is PodcastComponentAction.PauseEpisode  -> pauseEpisode(action.episode)
            is PodcastComponentAction.QueueEpisode  -> queueEpisode(action.episode)
            is PodcastComponentAction.RemoveQueuedEpisode -> removeQueuedEpisode(action.episode)
            is PodcastComponentAction.Initialize    -> initialize(action.params, action.componentId)
            PodcastComponentAction.OpenPodcasts      -> openPodcastTab()
            is PodcastComponentAction.OpenEpisode   -> openEpisode(action.episode)
        }
    }

    // ---------------------------------------------------------------------------
    // Handlers
    // ---------------------------------------------------------------------------

    private fun openEpisode(episode: PodcastEpisodeItem) = intent {
        postSideEffect(PodcastComponentSideEffect.OpenEpisodeScreen(episode))
    }

    private fun openPodcastTab() = intent {
        postSideEffect(PodcastComponentSideEffect.OpenPodcastBrowser)
    }

    /**
     * Every path falls through to the final reduce, so the loading flag set first is cleared on
     * success, on auth failure and on other errors. On failure nothing is played.
     */
    private fun playEpisode(episode: PodcastEpisodeItem) = intent {
        val episodeId = episode.slug
        val audioUrl = episode.audioUrl
        val title = episode.title
        val podcastTitle = episode.podcastTitle
        // Converting to whole seconds drops the fraction, so 150.9 seconds becomes 150.
        val durationSeconds = episode.duration.toLong(DurationUnit.SECONDS).toInt()

        reduce { state.copy(episodes = state.episodes.updateAudioLoading(episodeId, isLoading = true)) }

        if (audioUrl != null) {
            PlayerStateHolder.playExternalAudio(
                episodeId, audioUrl, episode.imageUrl,
                title, podcastTitle, durationSeconds
            )
        } else {
            // Without a direct URL, the episode's audio is fetched by podcast slug and episode
            // slug.
            val downloadResult = podcastManager.getPodcastEpisodeAudio(episode.podcastSlug, episodeId)
            if (downloadResult.indicatesSuccess()) {
                PlayerStateHolder.playExternalAudio(
                    episodeId, downloadResult.data.audioUrl, episode.imageUrl,
                    title, podcastTitle, durationSeconds
                )
            } else {
                // Access denied asks the user to authenticate. Any other error shows the generic
                // message.
                when (downloadResult.error) {
                    is HttpError.AccessDeniedError -> {
                        Logger.error()
                        postSideEffect(PodcastComponentSideEffect.Authenticate)
                    }
                    else -> {
                        Logger.error()
                        postError(R.string.an_error_occurred)
                    }
                }
            }
        }

        reduce { state.copy(episodes = state.episodes.updateAudioLoading(episodeId, isLoading = false)) }
    }

    /**
     * Only the item matching both slug and podcastSlug is cleared here. The next player-state
     * update recomputes isPlaying from the player itself.
     */
    private fun pauseEpisode(episode: PodcastEpisodeItem) = intent {
        PlayerStateHolder.pause()
        reduce {
            state.copy(episodes = state.episodes.map {
                if (it.slug == episode.slug && it.podcastSlug == episode.podcastSlug)
                    it.copy(isPlaying = false) else it
            })
        }
    }

    /**
     * Uses the same URL resolution as playback, but sets no loading flag. Nothing is queued if
     * resolution fails.
     */
    private fun queueEpisode(episode: PodcastEpisodeItem) = intent {
        ensureAudioUrl(episode) { audioUrl ->
            PlayerStateHolder.addPodcastToTheAudioQueue(
                episode.slug, audioUrl, episode.imageUrl,
                episode.title, episode.podcastTitle,
                episode.duration.toLong(DurationUnit.SECONDS).toInt()
            )
        }
    }

    private fun removeQueuedEpisode(episode: PodcastEpisodeItem) = intent {
        PlayerStateHolder.removePodcastFromQueue(episode.slug)
    }

    /**
     * Runs in its own intent, so callers outside an intent can use it, such as the Rx error
     * callback.
     */
    private fun postError(stringRes: Int) = intent {
        postSideEffect(PodcastComponentSideEffect.ShowError(stringRes))
    }

    /**
     * This is not an intent. Each call launches another load, and whichever finishes last sets the
     * list.
     */
    private fun initialize(params: PodcastStartPageComponentParams, componentId: Int) {
        this.params       = params
        this.componentId  = componentId
        viewModelScope.launch { loadEpisodes() }
    }

    private fun startObservingAudioState() {
        audioUpdatesSubscription = PlayerStateHolder.playerState
            .subscribe(
                { playerStateUpdate ->
                    val playbackDetails = playerStateUpdate.playbackDetails
                    // Any non-podcast item leaves currentlyPlaying null, so no episode is marked
                    // as playing.
                    val currentPodcast = playbackDetails.audioItem as? AudioPodcast
                    currentlyPlaying =
                        if (currentPodcast != null)
                            ActiveMedia(currentPodcast, playbackDetails.state == PlaybackState.Playing)
                        else null

                    queuedEpisodes = playerStateUpdate.queue.map { it.mediaId }

                    // The reduce runs against the state current when the intent executes, so it
                    // also patches episodes loaded after this update arrived.
                    intent {
                        reduce {
                            state.copy(
                                episodes = state.episodes.updatePlayState(currentlyPlaying, queuedEpisodes)
                            )
                        }
                    }
                },
                {
                    // After onError, RxJava delivers no more player updates on this subscription.
                    Logger.error()
                    postError(R.string.an_error_occurred)
                }
            )
    }

    // ---------------------------------------------------------------------------
    // Data loading
    // ---------------------------------------------------------------------------

    private suspend fun loadEpisodes() {
        val result = podcastManager.startPageEpisodes(componentId)
        // On failure the episode list keeps its previous value, which at first is the empty
        // default.
        if (!result.indicatesSuccess()) {
            Logger.error()
            return
        }

        val episodes = result.data.map { it.toEpisodeItem() }.toMutableList()
        // Any other sort order keeps the order returned by the manager.
        when (params.sortOrderType) {
            SortOrderType.PUBLISH_DATE_DESC -> episodes.sortByDescending { it.date }
            SortOrderType.PUBLISH_DATE_ASC  -> episodes.sortBy { it.date }
            else -> Unit
        }

        // The whole list is replaced, so loading flags set on the previous list are lost.
        intent {
            reduce { state.copy(episodes = episodes.updatePlayState(currentlyPlaying, queuedEpisodes)) }
        }
    }

    // ---------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------

    private suspend fun Syntax<PodcastComponentState, PodcastComponentSideEffect>.ensureAudioUrl(
        episode: PodcastEpisodeItem,
        actionOnAudio: (String) -> Unit,
    ) {
        // The callback runs at most once, and only when a URL was found.
        val directUrl = episode.audioUrl
        if (directUrl != null) {
            actionOnAudio(directUrl)
            return
        }

        val result = podcastManager.getPodcastEpisodeAudio(episode.podcastSlug, episode.slug)
        if (!result.indicatesSuccess()) {
            // Access denied posts Authenticate. Every other failure shows the generic error. Both
            // paths log first.
            if (result.error !is HttpError.AccessDeniedError) {
                Logger.error()
                postError(R.string.an_error_occurred)
            } else {
                Logger.error()
                postSideEffect(PodcastComponentSideEffect.Authenticate)
            }
            return
        }
        actionOnAudio(result.data.audioUrl)
    }

    /**
     * Matches on slug alone, unlike pause, which also compares podcastSlug.
     */
    private fun List<PodcastEpisodeItem>.updateAudioLoading(
        slug: String,
        isLoading: Boolean,
    ) = map { if (it.slug == slug) it.copy(isAudioLoading = isLoading) else it }

    /**
     * With the player on item "ep-7" and paused, no episode is playing. Episode "ep-7" is queued
     * only if "ep-7" is among the queue ids. A null currentlyPlaying compares null to a non-null
     * slug, so isPlaying is false.
     */
    private fun List<PodcastEpisodeItem>.updatePlayState(
        currentlyPlaying: ActiveMedia?,
        queue: List<String>,
    ): List<PodcastEpisodeItem> = map { episode ->
        episode.copy(
            isPlaying = currentlyPlaying?.podcast?.id == episode.slug && currentlyPlaying.isPlaying,
            isQueued  = episode.slug in queue,
        )
    }

}
