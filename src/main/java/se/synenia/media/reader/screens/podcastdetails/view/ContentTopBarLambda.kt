package se.synenia.media.reader.screens.podcastdetails.view

import androidx.compose.foundation.layout.c
import androidx.compose.runtime.Composer
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsState
import se.synenia.media.reader.ui.view.PagerTopBar

/**
 * Top bar slot for the phone content layout; it takes the parent's change flags as dirty and
 * passes them on so that PagerTopBar can skip when nothing changed.
 */
internal class ContentTopBarLambda(
    private val state: PodcastDetailsState,
    private val onBackPressed: () -> Unit,
    private val dirty: Int,
) : Lambda(2), Function2<Composer?, Int, Unit> {

    override fun invoke(composer: Composer?, changed: Int) {
        // Change bits equal to 2 mean no argument is known to have changed, so the whole group may
        // be skipped if the composer allows it.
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
