/*
 * Reducer that sets isLoadingMore to true and keeps every other field. startLoadingMore applies
 * it.
 */
package se.synenia.media.reader.screens.podcastdetails

import org.orbitmvi.orbit.syntax.IntentContext

internal object LoadingMoreStarted : (IntentContext<PodcastDetailsState>) -> PodcastDetailsState {
    override fun invoke(context: IntentContext<PodcastDetailsState>) =
        context.state.copy(isLoadingMore = true)
}
