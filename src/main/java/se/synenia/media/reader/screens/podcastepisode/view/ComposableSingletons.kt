/*
 * Holds a preview lambda that draws TabletContent with a fixed sample PodcastEpisodeState and two
 * no-op callbacks, so the tablet layout can be rendered without live data. The lambda is stored
 * once, when the nested object is first accessed, but each call to it builds a fresh state and
 * episode.
 */
package se.synenia.media.reader.screens.podcastepisode.view

import androidx.compose.runtime.Composable
import kotlin.time.Duration.Companion.minutes
import org.joda.time.LocalDate
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeItem
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeState

object ComposableSingletons {

    /**
     * Only groups the preview value; because it is internal, the lambda can be reached from
     * anywhere in the same module.
     */
    object PodcastEpisodeScreenKt {

        // Sample episode shown in the tablet layout; loading and error flags keep their defaults.
        internal val tabletContentPreview: @Composable () -> Unit = {
            TabletContent(
                PodcastEpisodeState(
                    episode = PodcastEpisodeItem(
                        id = "1",
                        publishDate = LocalDate(2022, 4, 16),
                        duration = 19.minutes,
                        title = "Episode 1",
                        displayTitle = "Publication",
                        description = "Description 1",
                        coverImageUrl = "https://via.placeholder.com/150",
                        audioUrl = "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-1.mp3",
                        isPlaying = false
                    )
                ),
                {},
                {}
            )
        }

    }

}
