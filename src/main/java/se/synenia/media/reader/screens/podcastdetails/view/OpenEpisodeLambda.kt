/*
 * Click handler that asks to open an episode's own screen by sending OpenEpisodeScreen with the id
 * of the episode captured at construction.
 */
package se.synenia.media.reader.screens.podcastdetails.view

import kotlin.jvm.internal.Lambda
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction
import se.synenia.media.reader.screens.podcastdetails.PodcastEpisodeItem

internal class OpenEpisodeLambda(
    private val onAction: (PodcastDetailsAction) -> Unit,
    private val episode: PodcastEpisodeItem,
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        // The episode is fixed when the handler is built, so a handler kept from an earlier
        // composition still opens that earlier episode.
        onAction(PodcastDetailsAction.OpenEpisodeScreen(episode.id))
    }
}
