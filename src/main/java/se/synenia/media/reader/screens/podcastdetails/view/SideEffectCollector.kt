/*
 * Receives each side effect from the view model's flow and hands it, together with the stored
 * Context, to handleSideEffect.
 */
package se.synenia.media.reader.screens.podcastdetails.view

import android.content.Context
import kotlinx.coroutines.flow.FlowCollector
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsSideEffect

internal class SideEffectCollector(
    private val context: Context,
) : FlowCollector<PodcastDetailsSideEffect> {

    /**
     * Flow collection calls emit one effect at a time, so an effect is handled only after the call
     * for the one before it returns.
     */
    override suspend fun emit(effect: PodcastDetailsSideEffect) {
        handleSideEffect(context, effect)
    }
}
