package se.synenia.media.reader.screens.podcastdetails

import se.synenia.media.reader.audio.PlayerStateHolder

internal class PlayEpisodeUrlCallback(
    private val episode: PodcastEpisodeItem,
    private val viewModel: PodcastDetailsViewModel,
) : (String) -> Unit {
    override fun invoke(audioUrl: String) {
        // Falls back to the podcast image and an empty title; the duration is truncated to whole
        // seconds.
        PlayerStateHolder.playExternalAudio(
            uniqueAudioId = episode.id,
            url = audioUrl,
            image = episode.imageUrl ?: viewModel.podcast.imageUrl,
            title = episode.title ?: "",
            subtitle = viewModel.podcast.title,
            duration = episode.duration.inWholeSeconds.toInt(),
        )
    }
}
