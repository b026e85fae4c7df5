package se.synenia.media.reader.screens.podcastdetails.view

import androidx.compose.foundation.layout.c
import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsState
import se.synenia.media.reader.ui.view.PagerTopBar

/**
 * Top bar for the tablet layout; it behaves the same as the phone top bar and passes the parent's
 * change bits into the onBackPressed slot.
 */
internal class TabletTopBarLambda(
    private val state: PodcastDetailsState,
    private val onBackPressed: () -> Unit,
    private val dirty: Int,
) : Lambda(2), Function2<Composer?, Int, Unit> {

    override fun invoke(composer: Composer?, changed: Int) {
        // With no changed arguments, the recomposition of the top bar is skipped.
        if ((changed and 0xb) == 2) {
            val composer2 = composer!!
            if (composer2.isSkipping) {
                composer2.skipToGroupEnd()
                return
            }
        }

        PagerTopBar(
            modifier = c.a,
            title = state.title,
            onBackPressed = onBackPressed,
            composer = composer,
            i = dirty shl 3 and 0x380 or 6,
            i2 = 0,
        )
    }
}
