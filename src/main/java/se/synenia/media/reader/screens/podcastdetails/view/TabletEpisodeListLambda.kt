/*
 * Fills the tablet list with episode rows only. Unlike ContentLazyColumnLambda, it adds no header
 * item, so the first entry is the first episode.
 */
package se.synenia.media.reader.screens.podcastdetails.view

import androidx.compose.foundation.lazy.LazyListScope
import kotlin.jvm.internal.Lambda
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsState

internal class TabletEpisodeListLambda(
    private val state: PodcastDetailsState,
    private val onAction: (PodcastDetailsAction) -> Unit,
) : Lambda<Unit>(1), Function1<LazyListScope, Unit> {

    override fun invoke(lazyColumn: LazyListScope) {
        // The rows come from the same episodeItems extension used by the content list, so both
        // layouts show identical episode items for the same state.
        lazyColumn.episodeItems(state, onAction)
    }
}
