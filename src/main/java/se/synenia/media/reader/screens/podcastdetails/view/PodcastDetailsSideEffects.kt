package se.synenia.media.reader.screens.podcastdetails.view

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsViewModel

// Suspending block that forwards every side effect of the view model to handleSideEffect.
internal fun PodcastDetailsSideEffects(
    viewModel: PodcastDetailsViewModel,
    context: Context,
): suspend CoroutineScope.() -> Unit = {
    viewModel.container.sideEffectFlow.collect(SideEffectCollector(context))
}
