/*
 * Holds the podcast details screen's state, the actions its UI sends, and the effects its view
 * model emits. The header fields start from the screen's arguments. Episodes grow page by page,
 * guarded by hasMore and isLoadingMore. Each episode row mirrors the shared player's play and
 * queue state.
 */
package se.synenia.media.reader.screens.podcastdetails

import kotlin.time.Duration
import org.joda.time.LocalDate
import se.synenia.domain.model.PodcastEpisode

/** The podcast's header, its episodes loaded so far and the paging and playing flags. */
data class PodcastDetailsState(
    val title: String = "",
    val publication: String = "",
    val description: String = "",
    val imageUrl: String = "",
    val showPremiumLabel: Boolean = false,
    val episodes: List<PodcastEpisodeItem> = emptyList(),
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = true,
    /** The latest (first) episode plays. */
    val isPlaying: Boolean = false,
    val isLoading: Boolean = false,
    val isScrolledToTop: Boolean = true,
)

/** One episode row. */
data class PodcastEpisodeItem(
    val id: String,
    val title: String?,
    val description: String,
    val date: LocalDate?,
    val duration: Duration,
    val imageUrl: String?,
    val audioUrl: String?,
    val showPremiumLabel: Boolean,
    val isPlaying: Boolean = false,
    val inPlaylist: Boolean = false,
    val episode: PodcastEpisode? = null,
)

sealed class PodcastDetailsAction {
    data object PlayLatestEpisode : PodcastDetailsAction()
    data object PauseLatestEpisode : PodcastDetailsAction()
    /**
     * audioUrl may be null; the view model then fetches the address before playing.
     * durationSeconds is in whole seconds.
     */
    data class PlayEpisode(val episodeId: String, val audioUrl: String?, val title: String?, val durationSeconds: Int) : PodcastDetailsAction()
    data class PauseEpisode(val episodeId: String) : PodcastDetailsAction()
    data class QueueEpisode(val episodeId: String, val audioUrl: String?, val title: String?, val durationSeconds: Int) : PodcastDetailsAction()
    data class RemoveQueuedEpisode(val episodeId: String) : PodcastDetailsAction()
    data class OpenEpisodeScreen(val episodeId: String) : PodcastDetailsAction()
    data object LoadMoreEpisodes : PodcastDetailsAction()
    data class ScreenScrolled(val isScrollingDown: Boolean) : PodcastDetailsAction()
}

sealed class PodcastDetailsSideEffect {
    data class ShowError(val textRes: Int) : PodcastDetailsSideEffect()
    /**
     * podcastId carries the channel's slug. episode is the full model when the list holds that
     * episode, else null.
     */
    data class OpenEpisodeScreen(
        val podcastId: String,
        val podcastTitle: String,
        val podcastCoverImageUrl: String?,
        val episodeId: String,
        val episode: PodcastEpisode?,
    ) : PodcastDetailsSideEffect()
    /**
     * Sent when fetching an episode's audio fails with access denied.
     */
    data object Authenticate : PodcastDetailsSideEffect()
}
