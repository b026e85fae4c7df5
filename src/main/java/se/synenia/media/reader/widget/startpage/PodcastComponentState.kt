/*
 * Defines the podcast strip's state, the actions its screen receives, the one-off effects it can
 * request, and the mapping from a start page episode to a card. The conversion copies the
 * episode's cover URL into three fields: the card image, the podcast cover and the art URI. It
 * also turns the audio duration from seconds into a Duration, so 90 becomes 1 min 30 s. New cards
 * have loading, playing and queued set to false until a copy sets them.
 */
package se.synenia.media.reader.widget.startpage

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import org.joda.time.LocalDate
import se.synenia.domain.model.PodcastEpisode
import se.synenia.domain.model.PodcastStartPageEpisode
import se.synenia.domain.model.startpage.PodcastStartPageComponentParams
import unnamed.AudioPodcast

/** The episodes the podcast strip shows. */
data class PodcastComponentState(val episodes: List<PodcastEpisodeItem> = emptyList())

/** One episode card of the strip, with the player's flags for it. */
data class PodcastEpisodeItem(
    val slug: String,
    val podcastSlug: String,
    val title: String,
    val podcastTitle: String,
    val description: String?,
    val audioUrl: String?,
    val imageUrl: String?,
    val duration: Duration,
    val date: LocalDate?,
    val podcastCoverImageUrl: String?,
    val artUri: String?,
    val episode: PodcastEpisode?,
    val isAudioLoading: Boolean = false,
    val isPlaying: Boolean = false,
    val isQueued: Boolean = false,
)

/** What the player plays, when it is a podcast episode. */
data class ActiveMedia(val podcast: AudioPodcast, val isPlaying: Boolean)

/**
 * Inputs to the strip; each episode action carries the whole card, slugs and player flags
 * included.
 */
sealed class PodcastComponentAction {
    data class PlayEpisode(val episode: PodcastEpisodeItem) : PodcastComponentAction()
    data class PauseEpisode(val episode: PodcastEpisodeItem) : PodcastComponentAction()
    data class QueueEpisode(val episode: PodcastEpisodeItem) : PodcastComponentAction()
    data class RemoveQueuedEpisode(val episode: PodcastEpisodeItem) : PodcastComponentAction()
    data class Initialize(val params: PodcastStartPageComponentParams, val componentId: Int) : PodcastComponentAction()
    data object OpenPodcasts : PodcastComponentAction()
    data class OpenEpisode(val episode: PodcastEpisodeItem) : PodcastComponentAction()
}

/**
 * One-off requests from the strip to its host: open a screen, sign in, show a message, or open the
 * podcast list.
 */
sealed class PodcastComponentSideEffect {
    data class OpenEpisodeScreen(val episode: PodcastEpisodeItem) : PodcastComponentSideEffect()
    data object Authenticate : PodcastComponentSideEffect()
    /**
     * textRes is an Android string resource id, not the text itself.
     */
    data class ShowError(val textRes: Int) : PodcastComponentSideEffect()
    data object OpenPodcastBrowser : PodcastComponentSideEffect()
}

/** A start page episode as a card; it opens on the episode screen as a full episode. */
fun PodcastStartPageEpisode.toEpisodeItem() = PodcastEpisodeItem(
    slug = slug,
    podcastSlug = channelSlug,
    title = title,
    podcastTitle = channelTitle,
    description = description,
    audioUrl = audioUrl,
    imageUrl = coverImageUrl,
    duration = audio.duration.seconds,
    date = publishDate,
    podcastCoverImageUrl = coverImageUrl,
    artUri = coverImageUrl,
    episode = PodcastEpisode(slug, guid, publishDate, title, description, coverImageUrl, audioUrl, showPremiumLabel, audio),
)
