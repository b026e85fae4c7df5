/*
 * Maps a podcast episode from its REST form to the domain PodcastEpisode. Fields are copied in
 * constructor order, and the episode's Audio is built from the REST audio's duration and file
 * size.
 */
package unnamed

import se.synenia.domain.model.Audio
import se.synenia.domain.model.PodcastEpisode
import se.synenia.prenlyapi.api.model.PodcastEpisodeTO

object ListHelper {
    /** The episode's audio object must be present. */
    @JvmStatic
    fun toPodcastEpisode(episode: PodcastEpisodeTO): PodcastEpisode = PodcastEpisode(
        episode.slug, episode.guid, episode.publishDate, episode.title, episode.description,
        episode.coverImageUrl, episode.audioUrl, episode.showPremiumLabel,
        Audio(episode.audio.duration, episode.audio.fileSize),
    )
}
