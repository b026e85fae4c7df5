package se.synenia.media.reader.screens.podcastdetails.view

import kotlin.jvm.internal.Lambda
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction
import unnamed.AnimatedContentScope
import unnamed.Composer
import unnamed.ComposerImpl
import unnamed.ProgressIndicators
import unnamed.Slots
import unnamed.UiFunctions

/**
 * Footer of the episode list: a spinner while loading is true, otherwise a button that asks for
 * more episodes.
 */
internal class EpisodeAnimatedContent(
    val onAction: (PodcastDetailsAction) -> Unit
) : Lambda<Any?>(4), Function4<Any?, Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?): Any? {
        this.invoke(p1 as AnimatedContentScope, p2 as Boolean, p3 as Composer?, (p4 as Number).toInt())
        return Unit
    }

    fun invoke(animatedContentScope: AnimatedContentScope, visible: Boolean, composer: Composer?, changed: Int) {
        if (visible) {
            composer as ComposerImpl
            // The two branches use different group keys so the composer never reuses the spinner's
            // slots for the button or the reverse.
            composer.startReplaceableGroup(886334230)
            ProgressIndicators.circularProgressIndicator(null, 0L, 0.0f, 0L, 0, composer, 0, 31)
            composer.end(false)
        } else {
            composer as ComposerImpl
            composer.startReplaceableGroup(886334290)
            val actions = onAction
            // Remember the load-more callback until onAction changes.
            composer.startReplaceableGroup(1157296644)
            val actionChanged = composer.changed(actions)
            var loadMore = composer.rememberedValue()
            if (actionChanged || loadMore === Slots.EMPTY) {
                // Recreated only when onAction changes, so the button gets the same callback on
                // every recomposition.
                loadMore = LoadMoreEpisodesLambda(actions)
                composer.updateRememberedValue(loadMore)
            }
            composer.end(false)
            // Only the onClick and content arguments are given. The mask 510 leaves the rest at
            // their defaults.
            UiFunctions.textButton(
                loadMore as Function0<*>,
                null,
                false,
                null,
                null, null, null, null,
                `ComposableSingletons$PodcastDetailsScreenKt`.INSTANCE.`getLambda_2$reader_standardAuthPrenlyPushProviderPrenlyCmpSystemvoiceMatomoReportingRelease`(),
                composer,
                805306368,
                510,
            )
            composer.end(false)
        }
    }
}
