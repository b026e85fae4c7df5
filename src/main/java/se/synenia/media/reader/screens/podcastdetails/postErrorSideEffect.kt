package se.synenia.media.reader.screens.podcastdetails

import androidx.annotation.StringRes
import org.orbitmvi.orbit.syntax.simple.SimpleSyntax
import org.orbitmvi.orbit.syntax.simple.postSideEffect

/**
 * Posts a one-off ShowError side effect instead of changing state, so the message is not kept as
 * state.
 */
internal suspend fun postErrorSideEffect(
    syntax: SimpleSyntax<PodcastDetailsState, PodcastDetailsSideEffect>,
    @StringRes stringRes: Int,
) {
    syntax.postSideEffect(PodcastDetailsSideEffect.ShowError(stringRes))
}
