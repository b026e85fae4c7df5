/*
 * Drives one podcast channel screen with an Orbit container. On creation it subscribes to the
 * shared player state and fetches the channel details. Actions then play, pause, queue or open
 * episodes, or load further pages. Playing and queueing first make sure the episode has an audio
 * address: a missing one is fetched, and access denied asks for sign-in. Each player update stores
 * the playing item and the queue in fields, then re-applies them to the rows through an intent.
 */
package se.synenia.media.reader.screens.podcastdetails

import androidx.lifecycle.ViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import kotlin.time.Duration.Companion.seconds
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.syntax.Syntax
import org.orbitmvi.orbit.viewmodel.container
import se.synenia.domain.model.HttpError
import se.synenia.domain.model.PodcastEpisode
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.base.R
import se.synenia.media.reader.podcastmanager.PodcastManager
import unnamed.PlaybackState
import unnamed.AudioPodcast

/**
 * One podcast channel: its header, its episodes page by page, and playing or queueing them
 * through the shared player, whose state each row follows.
 */
class PodcastDetailsViewModel(
    val podcast: PodcastDetailsArgs,
    private val podcastManager: PodcastManager,
) : ViewModel(), ContainerHost<PodcastDetailsState, PodcastDetailsSideEffect> {

    /**
     * The player's current podcast item, and whether its playback state is Playing rather than any
     * other state.
     */
    data class ActiveMedia(val podcast: AudioPodcast, val isPlaying: Boolean)

    /** The last page fetched: a page shorter than the limit is the last one. */
    internal var lastFetchedEpisodes: List<PodcastEpisode> = emptyList()
    /**
     * Written by the player subscription on the main thread. queuedEpisodes holds media ids, which
     * are compared with the episode slugs used as row ids.
     */
    internal var currentlyPlaying: ActiveMedia? = null
    internal var queuedEpisodes: List<String> = emptyList()
    /**
     * Disposed in onCleared.
     */
    private var audioUpdatesSubscription: Disposable? = null

    /**
     * The header from the arguments shows at once. onCreate starts observing the player, then
     * fetches the channel and posts a generic error if that fails.
     */
    override val container = container<PodcastDetailsState, PodcastDetailsSideEffect>(
        initialState = PodcastDetailsState(
            title = podcast.podcastTitle,
            publication = podcast.publication,
            description = podcast.description,
            imageUrl = podcast.coverImageUrl,
            showPremiumLabel = podcast.showPremiumLabel,
        ),
        onCreate = {
            startObservingAudioState()
            val details = podcastManager.getPodcast(podcast.podcastSlug)
            if (details.indicatesSuccess()) applyPodcastDetails(details) else postErrorSideEffect(this, R.string.an_error_occurred)
        },
    )

    val state = container.stateFlow
    val sideEffects = container.sideEffectFlow

    /**
     * Each action runs in its own Orbit intent.
     */
    fun onAction(action: PodcastDetailsAction) {
        when (action) {
            // Plays the first listed episode; with no episodes loaded it does nothing.
            PodcastDetailsAction.PlayLatestEpisode -> intent { state.episodes.firstOrNull()?.let { playEpisode(this, it) } }
            PodcastDetailsAction.PauseLatestEpisode -> intent { pauseLatestEpisode(this) }
            is PodcastDetailsAction.PlayEpisode -> intent { playEpisodeById(this, action) }
            is PodcastDetailsAction.PauseEpisode -> intent { pauseEpisode(action) }
            is PodcastDetailsAction.QueueEpisode -> intent {
                // The row may be missing (null); it is passed to the callback as is.
                val episode = state.episodes.firstOrNull { it.id == action.episodeId }
                ensureAudioUrl(this, action.episodeId, action.audioUrl, QueueEpisodeUrlCallback(action, episode, this@PodcastDetailsViewModel))
            }
            is PodcastDetailsAction.RemoveQueuedEpisode -> intent { removeQueuedEpisode(action) }
            is PodcastDetailsAction.OpenEpisodeScreen -> intent {
                val episode = state.episodes.firstOrNull { it.id == action.episodeId }
                // Title and image come from the current state, not from the arguments. The episode
                // model is null when the id is not listed.
                postSideEffect(PodcastDetailsSideEffect.OpenEpisodeScreen(podcast.podcastSlug, state.title, state.imageUrl, action.episodeId, episode?.episode))
            }
            PodcastDetailsAction.LoadMoreEpisodes -> intent { loadMoreEpisodes() }
            is PodcastDetailsAction.ScreenScrolled -> intent { updateScrollState(this, action) }
        }
    }

    /**
     * Goes through ensureAudioUrl, so an episode listed without an address gets one before
     * PlayEpisodeUrlCallback runs.
     */
    internal suspend fun playEpisode(syntax: Syntax<PodcastDetailsState, PodcastDetailsSideEffect>, episode: PodcastEpisodeItem) =
        ensureAudioUrl(syntax, episode.id, episode.audioUrl, PlayEpisodeUrlCallback(episode, this))

    /** Each episode plays while the player plays it, and is in the playlist while the player's queue holds it. */
    internal fun updatePlayState(episodes: List<PodcastEpisodeItem>, currentlyPlaying: ActiveMedia?, queuedEpisodes: List<String>) =
        episodes.map {
            // Example: the player is on 'a' and playing, and the queue is ['b']. Row a gets
            // isPlaying true and row b gets inPlaylist true. If the player is paused on 'a', every
            // row has isPlaying false.
            it.copy(isPlaying = currentlyPlaying?.podcast?.id == it.id && currentlyPlaying.isPlaying, inPlaylist = it.id in queuedEpisodes)
        }

    /** Runs [actionOnAudio] with the episode's audio address, fetched first when the list has none (premium episodes). */
    private suspend fun ensureAudioUrl(
        syntax: Syntax<PodcastDetailsState, PodcastDetailsSideEffect>,
        episodeId: String,
        audioUrl: String?,
        actionOnAudio: (String) -> Unit,
    ) {
        // A known address skips the network call.
        if (audioUrl != null) return actionOnAudio(audioUrl)
        val result = podcastManager.getPodcastEpisodeAudio(podcast.podcastSlug, episodeId)
        when {
            result.indicatesSuccess() -> actionOnAudio(result.data.audioUrl)
            // Access denied asks the screen to authenticate rather than show an error. Any other
            // failure shows the generic message. In both cases actionOnAudio is not called.
            result.error is HttpError.AccessDeniedError -> syntax.postSideEffect(PodcastDetailsSideEffect.Authenticate)
            else -> postErrorSideEffect(syntax, R.string.an_error_occurred)
        }
    }

    /** Fetches the page after the episodes shown; a failed page shows its error and ends paging. */
    private suspend fun Syntax<PodcastDetailsState, PodcastDetailsSideEffect>.loadMoreEpisodes() {
        // Blocks overlapping page loads and loading past the end; hasMore starts true.
        if (state.isLoadingMore || !state.hasMore) return
        startLoadingMore()
        // The offset is the number of episodes already shown, so the second page asks for 20
        // episodes starting at 20.
        val result = podcastManager.getPodcastEpisodes(podcast.podcastSlug, PAGE_SIZE, state.episodes.size)
        if (result.indicatesSuccess()) {
            // Stored before appendEpisodes runs, which is also given PAGE_SIZE.
            lastFetchedEpisodes = result.data
            appendEpisodes(this@PodcastDetailsViewModel, result.data.map { it.toItem() }, PAGE_SIZE)
        } else {
            // Clears the loading flag and sets hasMore false, so later LoadMoreEpisodes actions
            // return at the guard above.
            finishLoadingMore()
            reduce { state.copy(hasMore = false) }
            postErrorSideEffect(this, R.string.an_error_occurred)
        }
    }

    private fun startObservingAudioState() {
        // Updates are observed on the main thread, so currentlyPlaying and queuedEpisodes are
        // written there.
        audioUpdatesSubscription = PlayerStateHolder.playerState
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { update ->
                val playbackDetails = update.playbackDetails
                // Only podcast audio counts. Any other audio item leaves currentlyPlaying null, so
                // no row shows as playing.
                currentlyPlaying = (playbackDetails.audioItem as? AudioPodcast)?.let {
                    ActiveMedia(it, playbackDetails.state == PlaybackState.Playing)
                }
                queuedEpisodes = update.queue.map { it.mediaId }
                // The state change goes through a new intent, so it runs in the container like the
                // other reductions.
                intent { applyAudioState(this) }
            }
    }

    /**
     * Uses the slug as the row id and a missing description as empty text. audio.duration is read
     * as seconds.
     */
    private fun PodcastEpisode.toItem() = PodcastEpisodeItem(
        id = slug,
        title = title,
        description = description.orEmpty(),
        date = publishDate,
        duration = audio.duration.seconds,
        imageUrl = coverImageUrl,
        audioUrl = audioUrl,
        showPremiumLabel = showPremiumLabel,
        episode = this,
    )

    override fun onCleared() {
        super.onCleared()
        // Stops player updates from launching intents after the view model is cleared.
        audioUpdatesSubscription?.dispose()
    }

    companion object {
        /**
         * Episodes per page, used as the request limit and passed to appendEpisodes.
         */
        const val PAGE_SIZE = 20
    }
}
