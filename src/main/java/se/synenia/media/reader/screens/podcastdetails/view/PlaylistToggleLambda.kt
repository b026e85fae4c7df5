/*
 * Playlist handler for one episode row: it reads the inPlaylist flag of the episode captured at
 * construction and sends either RemoveQueuedEpisode or QueueEpisode.
 */
package se.synenia.media.reader.screens.podcastdetails.view

import kotlin.jvm.internal.Lambda
import kotlin.time.DurationUnit
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction
import se.synenia.media.reader.screens.podcastdetails.PodcastEpisodeItem

internal class PlaylistToggleLambda(
    private val episode: PodcastEpisodeItem,
    private val onAction: (PodcastDetailsAction) -> Unit,
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        if (episode.inPlaylist) {
            onAction(PodcastDetailsAction.RemoveQueuedEpisode(episode.id))
        } else if (!episode.inPlaylist) {
            // QueueEpisode carries the same fields as PlayEpisode. Its duration is truncated to
            // whole seconds, so 59.99 seconds is sent as 59, and a length above Int.MAX_VALUE
            // seconds wraps when toInt() narrows it.
            onAction(
                PodcastDetailsAction.QueueEpisode(
                    episodeId = episode.id,
                    audioUrl = episode.audioUrl,
                    title = episode.title,
                    durationSeconds = episode.duration.toLong(DurationUnit.SECONDS).toInt(),
                )
            )
        }
    }
}
