package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.simple.SimpleContext

import se.synenia.domain.model.Podcast
import se.synenia.domain.model.net.DataResult

internal class ApplyPodcastDetailsState(
    private val podcast: DataResult<Podcast>,
) : (SimpleContext<PodcastDetailsState>) -> PodcastDetailsState {
    override fun invoke(context: SimpleContext<PodcastDetailsState>): PodcastDetailsState {
        // Reads podcast.data directly, so the result is expected to carry data here.
        val title = podcast.data.title
        val description = podcast.data.description
        // Only title, author, description and cover image change; episodes and loading flags keep
        // their values.
        return context.state.copy(
            title = title,
            author = podcast.data.author,
            description = description,
            coverImageUrl = podcast.data.coverImageUrl
        )
    }
}
