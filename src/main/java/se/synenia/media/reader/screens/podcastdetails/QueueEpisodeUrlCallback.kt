package se.synenia.media.reader.screens.podcastdetails

import se.synenia.media.reader.audio.PlayerStateHolder

internal class QueueEpisodeUrlCallback(
    private val action: PodcastDetailsAction.QueueEpisode,
    private val selectedEpisode: PodcastEpisodeItem?,
    private val viewModel: PodcastDetailsViewModel,
) : (String) -> Unit {
    override fun invoke(audioUrl: String) {
        // Title and duration come from the action, not the episode; the image falls back to the
        // podcast's.
        PlayerStateHolder.addPodcastToTheAudioQueue(
            id = action.episodeId,
            audioUrl = audioUrl,
            imageUrl = selectedEpisode?.imageUrl ?: viewModel.podcast.coverImageUrl,
            title = action.title ?: "",
            subtitle = viewModel.podcast.podcastTitle,
            validDuration = action.durationSeconds,
        )
    }
}
