/*
 * Emits a one-off error side effect carrying a string resource id, leaving the screen state
 * unchanged.
 */
package se.synenia.media.reader.screens.podcastdetails

import androidx.annotation.StringRes
import org.orbitmvi.orbit.syntax.Syntax

internal suspend fun postErrorSideEffect(
    syntax: Syntax<PodcastDetailsState, PodcastDetailsSideEffect>,
    @StringRes stringRes: Int,
) {
    syntax.postSideEffect(PodcastDetailsSideEffect.ShowError(stringRes))
}
