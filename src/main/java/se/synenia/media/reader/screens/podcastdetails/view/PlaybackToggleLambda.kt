/*
 * Play/pause handler for one episode row: it reads the isPlaying flag of the episode captured at
 * construction and sends either PauseEpisode or PlayEpisode.
 */
package se.synenia.media.reader.screens.podcastdetails.view

import kotlin.jvm.internal.Lambda
import kotlin.time.DurationUnit
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction
import se.synenia.media.reader.screens.podcastdetails.PodcastEpisodeItem

internal class PlaybackToggleLambda(
    private val episode: PodcastEpisodeItem,
    private val onAction: (PodcastDetailsAction) -> Unit,
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        if (episode.isPlaying) {
            onAction(PodcastDetailsAction.PauseEpisode(episode.id))
        } else if (!episode.isPlaying) {
            // PlayEpisode carries the id, audio URL, title and length in whole seconds.
            // toLong(SECONDS) drops the fraction, so 125.9 seconds becomes 125, and a length above
            // Int.MAX_VALUE seconds wraps when toInt() narrows it.
            onAction(
                PodcastDetailsAction.PlayEpisode(
                    episodeId = episode.id,
                    audioUrl = episode.audioUrl,
                    title = episode.title,
                    durationSeconds = episode.duration.toLong(DurationUnit.SECONDS).toInt(),
                )
            )
        }
    }
}
