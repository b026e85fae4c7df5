package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.simple.SimpleContext

/**
 * Reducer that sets isLoadingMore and leaves every other state field unchanged.
 */
internal object LoadingMoreStarted : (SimpleContext<PodcastDetailsState>) -> PodcastDetailsState {
    override fun invoke(context: SimpleContext<PodcastDetailsState>) =
        context.state.copy(isLoadingMore = true)
}
