/*
 * Turns scroll visibility events into screen actions: Hide sends ScreenScrolled(true) and Show
 * sends ScreenScrolled(false), through the onAction given at construction.
 */
package se.synenia.media.reader.screens.podcastdetails.view

import kotlin.jvm.internal.Lambda
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction
import se.synenia.media.reader.ui.view.ConnectedScrollVisibility

internal class ContentScrollVisibilityLambda(
    private val onAction: (PodcastDetailsAction) -> Unit,
) : Lambda<Unit>(1), Function1<ConnectedScrollVisibility, Unit> {

    override fun invoke(hideState: ConnectedScrollVisibility) {
        // Each call sends at most one action; any value other than Hide or Show falls to else and
        // sends nothing.
        when (hideState) {
            ConnectedScrollVisibility.Hide -> {
                onAction(PodcastDetailsAction.ScreenScrolled(true))
                return
            }

            ConnectedScrollVisibility.Show -> {
                onAction(PodcastDetailsAction.ScreenScrolled(false))
                return
            }

            else -> return
        }
    }
}
