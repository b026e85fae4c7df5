package se.synenia.media.reader.screens.podcastdetails

import se.synenia.media.reader.audio.PlayerStateHolder

internal class QueueEpisodeUrlCallback(
    private val action: PodcastDetailsAction.QueueEpisode,
    private val selectedEpisode: PodcastEpisodeItem?,
    private val viewModel: PodcastDetailsViewModel,
) : (String) -> Unit {
    override fun invoke(audioUrl: String) {
        // Title and duration come from the action, not the episode; a missing duration is sent as
        // 0 and the image falls back to the podcast's.
        PlayerStateHolder.addPodcastToTheAudioQueue(
            uniqueAudioId = action.episodeId,
            url = audioUrl,
            image = selectedEpisode?.imageUrl ?: viewModel.podcast.imageUrl,
            title = action.episodeTitle ?: "",
            subtitle = viewModel.podcast.title,
            duration = action.episodeDuration ?: 0,
        )
    }
}
