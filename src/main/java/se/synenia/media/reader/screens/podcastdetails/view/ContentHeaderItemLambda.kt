package se.synenia.media.reader.screens.podcastdetails.view

import androidx.compose.foundation.layout.c
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsState

/**
 * Lazy-list item that draws the podcast header, using a fixed title offset of zero.
 */
internal class ContentHeaderItemLambda(
    private val state: PodcastDetailsState,
    private val onAction: (PodcastDetailsAction) -> Unit,
    private val dirty: Int,
) : Lambda(3), Function3<LazyItemScope, Composer?, Int, Unit> {

    override fun invoke(item: LazyItemScope, composer: Composer?, changed: Int) {
        // Skips only when neither the item scope nor the change flags mark anything as changed.
        if ((changed and 0x51) == 16) {
            val composer2 = composer!!
            if (composer2.isSkipping) {
                composer2.skipToGroupEnd()
                return
            }
        }

        Header(
            modifier = c.a,
            state = state,
            titleTopMinOffset = 0.0f,
            onAction = onAction,
            composer = composer,
            i = dirty shl 3 and 0x1c00 or 0x46,
            i2 = 4,
        )
    }
}
