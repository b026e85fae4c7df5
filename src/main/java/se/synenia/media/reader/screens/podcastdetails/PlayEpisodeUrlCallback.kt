/*
 * Starts playback of one episode once its audio URL is resolved, filling missing episode metadata
 * from the podcast.
 */
package se.synenia.media.reader.screens.podcastdetails

import se.synenia.media.reader.audio.PlayerStateHolder

internal class PlayEpisodeUrlCallback(
    private val episode: PodcastEpisodeItem,
    private val viewModel: PodcastDetailsViewModel,
) : (String) -> Unit {
    override fun invoke(audioUrl: String) {
        // A null image falls back to the podcast cover and a null title to empty text; the
        // duration is truncated to whole seconds.
        PlayerStateHolder.playExternalAudio(
            id = episode.id,
            audioUrl = audioUrl,
            imageUrl = episode.imageUrl ?: viewModel.podcast.coverImageUrl,
            title = episode.title ?: "",
            subtitle = viewModel.podcast.podcastTitle,
            validDuration = episode.duration.inWholeSeconds.toInt(),
        )
    }
}
