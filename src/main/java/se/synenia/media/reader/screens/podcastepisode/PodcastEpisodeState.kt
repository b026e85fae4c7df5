/*
 * Holds the podcast episode screen's model: the state the view renders, the episode fields it
 * reads, the actions the view sends back and the one-off side effects it reacts to.
 */
package se.synenia.media.reader.screens.podcastepisode

import kotlin.time.Duration
import org.joda.time.LocalDate

/** The episode shown (once loaded), and whether the header and the mini player show. */
data class PodcastEpisodeState(
    val isLoading: Boolean = false,
    val episode: PodcastEpisodeItem? = null,
    val isHeaderVisible: Boolean = true,
    val showMediaPlayer: Boolean = false,
)

data class PodcastEpisodeItem(
    val id: String,
    val publishDate: LocalDate?,
    val duration: Duration,
    val title: String,
    val displayTitle: String,
    val description: String?,
    val isQueued: Boolean = false,
    val coverImageUrl: String?,
    val audioUrl: String?,
    val showPremiumLabel: Boolean = false,
    val isPlaying: Boolean = false,
)

/**
 * The screen sends play or pause by the episode's isPlaying and queue or remove by its isQueued;
 * ScreenScrolled carries true only when the content is hiding on scroll.
 */
sealed class PodcastEpisodeAction {
    data object PlayEpisode : PodcastEpisodeAction()
    data object PauseEpisode : PodcastEpisodeAction()
    data object QueueEpisode : PodcastEpisodeAction()
    data object RemoveQueuedEpisode : PodcastEpisodeAction()
    data class ScreenScrolled(val isScrollingDown: Boolean) : PodcastEpisodeAction()
}

sealed class PodcastEpisodeSideEffect {
    data object Authenticate : PodcastEpisodeSideEffect()
    data class ShowError(val textRes: Int) : PodcastEpisodeSideEffect()
}
