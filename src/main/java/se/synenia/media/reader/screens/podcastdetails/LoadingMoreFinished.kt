/*
 * Reducer that clears isLoadingMore and copies every other state field unchanged.
 * finishLoadingMore applies it.
 */
package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.IntentContext

internal object LoadingMoreFinished : (IntentContext<PodcastDetailsState>) -> PodcastDetailsState {
    override fun invoke(context: IntentContext<PodcastDetailsState>) =
        context.state.copy(isLoadingMore = false)
}
