package se.synenia.media.reader.screens.podcastdetails.view

import androidx.compose.foundation.layout.b
import androidx.compose.foundation.layout.c
import androidx.compose.ui.graphics.a
import kotlin.jvm.internal.Lambda
import se.synenia.media.reader.R
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsState
import se.synenia.media.reader.ui.theme.Dimensions
import se.synenia.media.reader.ui.view.HideOnScrollKt
import unnamed.Applier
import unnamed.Arrangements
import unnamed.BoxPolicies
import unnamed.Color
import unnamed.ColumnPolicies
import unnamed.Composables
import unnamed.ComposeUiNode
import unnamed.Composer
import unnamed.ComposerImpl
import unnamed.GradientDefaults
import unnamed.Gradients
import unnamed.LayoutConstants
import unnamed.Layouts
import unnamed.ModifierCompanion
import unnamed.Modifiers
import unnamed.NodeOperations
import unnamed.Outlines
import unnamed.PaddingValues
import unnamed.PainterResources
import unnamed.RowPolicies
import unnamed.SkippableUpdater
import unnamed.Slots
import unnamed.UiFunctions

/**
 * Composable content of the tablet podcast details screen, called with the scaffold padding, a
 * composer and change flags, and capturing the dirty flags of its caller.
 */
internal class TabletContentHeaderLambda(
    val onAction: (PodcastDetailsAction) -> Unit,
    val dirty: Int,
    val state: PodcastDetailsState,
) : Lambda<Any?>(3), Function3<Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        // Bridge from the untyped three-argument call to the typed overload; the content always
        // yields Unit.
        this.invoke(p1 as PaddingValues, p2 as Composer?, (p3 as Number).toInt())
        return Unit
    }

    fun invoke(it: PaddingValues, composer: Composer?, changed: Int) {
        // Skip when the padding is unchanged and the composer allows skipping.
        val flags = if ((changed and 0xe) == 0) changed or (if ((composer as ComposerImpl).changed(it)) 4 else 2) else changed
        // 18 is met only when the padding is unchanged and the other tracked bits also allow a
        // skip; then reuse the previous output if the composer is skipping.
        if ((flags and 0x5b) == 18) {
            composer as ComposerImpl
            if (composer.skipping) {
                composer.skipToGroupEnd()
                return
            }
        }
        val modifier = ModifierCompanion.INSTANCE
        val tileMode = GradientDefaults.tileMode
        val colors = arrayOfNulls<Color>(2)
        val startColor = a.c(4294967295L)
        colors[0] = Color(startColor)
        val endColor = a.c(4293585642L)
        colors[1] = Color(endColor)
        // The box background is a two-colour vertical gradient built from these two fixed colours.
        val backgroundModifier = androidx.compose.foundation.a.c(modifier, Gradients.fromColors(UiFunctions.listOf(*colors)))
        val fillMaxSize = c.c
        // The gradient and full-size fill come first and the scaffold padding is applied inside
        // them, so the gradient also spans the padded area.
        val boxModifier = androidx.compose.foundation.layout.a.g(backgroundModifier.then(fillMaxSize), it)
        val actions = onAction
        val dirtyFlags = dirty
        val currentState = state
        composer as ComposerImpl
        composer.startReplaceableGroup(733328855)
        val boxPolicy = BoxPolicies.rememberBoxMeasurePolicy(LayoutConstants.boxAlignment, false, composer)
        composer.startReplaceableGroup(-1323940314)
        val boxHash = composer.compoundKeyHash
        val boxLocals = composer.currentCompositionLocalMap
        ComposeUiNode.Companion.javaClass
        val nodeFactory = NodeOperations.factory
        // The node modifier is materialized before the node is emitted, so the content lambda can
        // apply it afterwards.
        val boxContent = androidx.compose.ui.layout.a.f(boxModifier)
        // Layout nodes can only be emitted into a UI applier.
        val validApplier = composer.applier is Applier<*>
        // An invalid applier is reported and execution stops before any node is started.
        if (!validApplier) {
            Composables.invalidApplier()
            throw NullPointerException()
        }
        composer.startReusableNode()
        // A new node is created only while inserting; on recomposition the existing node is
        // reused.
        if (composer.inserting) {
            composer.createNode(nodeFactory)
        } else {
            composer.useNode()
        }
        val setPolicy = NodeOperations.setMeasurePolicy
        Layouts.updateNode(composer, boxPolicy, setPolicy)
        val setLocals = NodeOperations.setCompositionLocals
        Layouts.updateNode(composer, boxLocals, setLocals)
        val setHash = NodeOperations.setCompositeKeyHash
        // The key hash is written on insert or when the remembered one differs, which keeps saved
        // state keyed to this position.
        if (composer.inserting || composer.rememberedValue() != boxHash) {
            Outlines.updateCompositeKeyHash(boxHash, composer, boxHash, setHash)
        }
        Outlines.materialize(0, boxContent, SkippableUpdater(composer), composer, 2058660585)
        val boxScope = b.a
        val fillMaxWidth = c.a
        // The background image spans the full width and is aligned inside the box, so it stays
        // behind the row drawn after it.
        val imageModifier = boxScope.a(fillMaxWidth, LayoutConstants.imageAlignment)
        androidx.compose.foundation.a.b(
            PainterResources.painterResource(R.drawable.podcast_background, composer),
            null,
            imageModifier,
            null,
            LayoutConstants.imageContentScale,
            0.0f,
            null, composer,
            24632, 104
        )
        // The header pane and the episode list sit side by side in this row.
        composer.startReplaceableGroup(693286680)
        val rowPolicy = RowPolicies.rowMeasurePolicy(Arrangements.horizontal, LayoutConstants.rowAlignment, composer)
        composer.startReplaceableGroup(-1323940314)
        val rowHash = composer.compoundKeyHash
        val rowLocals = composer.currentCompositionLocalMap
        val rowContent = androidx.compose.ui.layout.a.f(fillMaxSize)
        if (!validApplier) {
            Composables.invalidApplier()
            throw NullPointerException()
        }
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(nodeFactory)
        } else {
            composer.useNode()
        }
        Layouts.updateNode(composer, rowPolicy, setPolicy)
        Layouts.updateNode(composer, rowLocals, setLocals)
        if (composer.inserting || composer.rememberedValue() != rowHash) {
            Outlines.updateCompositeKeyHash(rowHash, composer, rowHash, setHash)
        }
        Outlines.materialize(0, rowContent, SkippableUpdater(composer), composer, 2058660585)
        val scrollState = androidx.compose.foundation.a.i(composer)
        val fillMaxHeight = c.b
        // The header pane scrolls on its own state, separate from the episode list.
        val scrollModifier = androidx.compose.foundation.a.k(Modifiers.pane(fillMaxHeight), scrollState)
        val padding = Dimensions.Padding.INSTANCE
        val columnModifier = androidx.compose.foundation.layout.a.j(scrollModifier, 0.0f, padding.getXlarge_D9Ej5fM(), 1)
        composer.startReplaceableGroup(-483455358)
        val columnPolicy = ColumnPolicies.columnMeasurePolicy(Arrangements.vertical, composer)
        composer.startReplaceableGroup(-1323940314)
        val columnHash = composer.compoundKeyHash
        val columnLocals = composer.currentCompositionLocalMap
        val columnContent = androidx.compose.ui.layout.a.f(columnModifier)
        if (!validApplier) {
            Composables.invalidApplier()
            throw NullPointerException()
        }
        composer.startReusableNode()
        if (composer.inserting) {
            composer.createNode(nodeFactory)
        } else {
            composer.useNode()
        }
        Layouts.updateNode(composer, columnPolicy, setPolicy)
        Layouts.updateNode(composer, columnLocals, setLocals)
        if (composer.inserting || composer.rememberedValue() != columnHash) {
            Outlines.updateCompositeKeyHash(columnHash, composer, columnHash, setHash)
        }
        Outlines.materialize(0, columnContent, SkippableUpdater(composer), composer, 2058660585)
        // The header is shown at 300 wide. The caller's dirty bits are shifted into the slot for
        // onAction, and the constant marks the other arguments as stable.
        PodcastDetailsScreenKt.`_access$Header_942rkJo`(
            fillMaxWidth,
            currentState, 300, actions,
            composer, dirtyFlags shl 3 and 0x1c00 or 0x1c6, 0,
        )
        // Closes the column started for the header pane.
        Outlines.endLayout(composer, false, true, false, false)
        val listModifier = Modifiers.pane(fillMaxHeight)
        // Remember the scroll listener until onAction changes.
        composer.startReplaceableGroup(1157296644)
        val actionChanged = composer.changed(actions)
        var scrollListener = composer.rememberedValue()
        if (actionChanged || scrollListener === Slots.EMPTY) {
            // This listener is created once and rebuilt only when onAction changes, so
            // hideOnScroll is not given a new lambda on every recomposition.
            scrollListener = `PodcastDetailsScreenKt$TabletContent$1$2$1$1$2$1`(actions)
            composer.updateRememberedValue(scrollListener)
        }
        composer.end(false)
        // The padding values are the large padding and the media player's scroll padding, so the
        // last episodes can scroll clear of the player.
        Layouts.lazyColumn(
            HideOnScrollKt.`hideOnScroll_lG28NQ4$default`(listModifier, 0.0f, scrollListener as Function1<*, *>, 1, null),
            null,
            androidx.compose.foundation.layout.a.b(
                padding.getLarge_D9Ej5fM(),
                Dimensions.MediaPlayer.INSTANCE.getSupportScrollPadding_D9Ej5fM(),
            ),
            false, null, null, null,
            false,
            `PodcastDetailsScreenKt$TabletContent$1$2$1$1$3`(currentState, actions),
            composer, 384, 250
        )
        // These two calls close the row and then the outer box, in reverse order of opening.
        Outlines.endLayout(composer, false, true, false, false)
        Outlines.endLayout(composer, false, true, false, false)
    }
}
