/*
 * Fills the content list with one header item followed by the episode rows from episodeItems, all
 * built from the same state and onAction.
 */
package se.synenia.media.reader.screens.podcastdetails.view

import androidx.compose.foundation.lazy.LazyListScope
import kotlin.jvm.internal.Lambda
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsState

internal class ContentLazyColumnLambda(
    private val state: PodcastDetailsState,
    private val onAction: (PodcastDetailsAction) -> Unit,
    private val dirty: Int,
) : Lambda<Unit>(1), Function1<LazyListScope, Unit> {

    override fun invoke(lazyColumn: LazyListScope) {
        // The header is added before episodeItems, so it is always the list's first entry and
        // scrolls away with the episodes.
        lazyColumn.item {
            // A new ContentHeaderItemLambda is created each time this item composes and is invoked
            // at once with the item scope.
            ContentHeaderItemLambda(
                state = state,
                onAction = onAction,
                dirty = dirty,
            )(this)
        }

        lazyColumn.episodeItems(state, onAction)
    }
}
