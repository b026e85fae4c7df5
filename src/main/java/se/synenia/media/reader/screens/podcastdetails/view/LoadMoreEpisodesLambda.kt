/*
 * Wraps onAction as a no-argument function that sends PodcastDetailsAction.LoadMoreEpisodes once
 * per invocation.
 */
package se.synenia.media.reader.screens.podcastdetails.view

import kotlin.jvm.internal.Lambda
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction

internal class LoadMoreEpisodesLambda(
    val onAction: (PodcastDetailsAction) -> Unit
) : Lambda<Any?>(0), Function0<Any?> {
    override fun invoke(): Any? {
        loadMore()
        // Unit is returned to fill the Function0<Any?> result type.
        return Unit
    }

    fun loadMore() {
        onAction.invoke(PodcastDetailsAction.LoadMoreEpisodes)
    }
}
