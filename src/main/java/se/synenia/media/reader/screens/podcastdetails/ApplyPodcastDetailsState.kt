/*
 * Copies podcast metadata from a fetched DataResult into the screen state and reads podcast.data
 * directly, without checking the result first.
 */
package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.IntentContext

import se.synenia.domain.model.Podcast
import se.synenia.domain.model.net.DataResult

internal class ApplyPodcastDetailsState(
    private val podcast: DataResult<Podcast>,
) : (IntentContext<PodcastDetailsState>) -> PodcastDetailsState {
    override fun invoke(context: IntentContext<PodcastDetailsState>): PodcastDetailsState {
        val title = podcast.data.title
        // A missing description, author or cover URL becomes an empty string, while the title is
        // passed on as it stands.
        val description = podcast.data.description.orEmpty()
        // Only title, publication (author), description and cover image change; episodes and loading flags keep
        // their values.
        return context.state.copy(
            title = title,
            publication = podcast.data.author.orEmpty(),
            description = description,
            imageUrl = podcast.data.coverImageUrl.orEmpty()
        )
    }
}
