package se.synenia.media.reader.screens.podcastdetails.view

import androidx.compose.foundation.layout.c
import androidx.compose.runtime.Composer
import androidx.compose.ui.graphics.Color
import kotlin.jvm.functions.Function1
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsState
import se.synenia.media.reader.ui.theme.Dimensions
import se.synenia.media.reader.ui.view.ConnectedScrollVisibility
import se.synenia.media.reader.ui.view.hideOnScroll
import unnamed.bj5
import unnamed.qd2
import unnamed.x34

/**
 * Body of the phone layout; `it` carries the scaffold insets that are applied as padding around
 * the list.
 */
internal class ContentBodyLambda(
    private val onAction: (PodcastDetailsAction) -> Unit,
    private val dirty: Int,
    private val state: PodcastDetailsState,
) : Lambda(3), Function3<x34, Composer?, Int, Unit> {

    override fun invoke(it: x34, composer: Composer?, changed: Int) {
        // When the caller has not said whether `it` changed, the composer is asked: 4 means
        // changed, 2 means same.
        val changed2 =
            if ((changed and 0xe) == 0)
                changed or
                        (if ((composer!!.changed(it))) 4 else 2)
            else changed
        // The whole body is skipped only when the insets are unchanged and the other flags allow
        // it.
        if ((changed2 and 0x5b) == 18) {
            val composer2 = composer!!
            if (composer2.isSkipping) {
                composer2.skipToGroupEnd()
                return
            }
        }

        // Fills the area with a vertical gradient from white to light gray, then applies the inset
        // padding on top of it.
        val bodyModifier = androidx.compose.foundation.layout.a.g(
            androidx.compose.foundation.a.c(
                c.c,
                bj5.d(
                    listOf(
                        Color(4294967295L), // White
                        Color(4293585642L), // Light gray
                    ),
                ),
            ),
            it,
        )

        val actionHandler = onAction
        val composer2 = composer!!
        // Remembers the scroll visibility callback for the current onAction.
        composer2.startReplaceableGroup(1157296644)
        val changed3 = composer2.changed(actionHandler)
        var rememberedValue = composer2.rememberedValue()

        if (changed3 || rememberedValue == Composer.Empty) {
            rememberedValue = ContentScrollVisibilityLambda(
                onAction = actionHandler,
            )

            composer2.updateRememberedValue(rememberedValue)
        }

        composer2.endReplaceableGroup()

        // Scrolling is turned off here (userScrollEnabled = false), while hideOnScroll still
        // reports visibility changes through the remembered callback.
        qd2.g(
            modifier = bodyModifier.hideOnScroll(
                onStateChange = rememberedValue as Function1<ConnectedScrollVisibility, Unit>,
            ),
            state = null,
            contentPadding = androidx.compose.foundation.layout.a.b(
                Dimensions.Padding.xlarge,
                Dimensions.MediaPlayer.supportScrollPadding,
            ),
            reverseLayout = false,
            verticalArrangement = null,
            horizontalAlignment = null,
            flingBehavior = null,
            userScrollEnabled = false,
            content = ContentLazyColumnLambda(
                state = state,
                onAction = onAction,
                dirty = dirty,
            ),
            composer = composer,
            i = 384,
            i2 = 250,
        )
    }
}
