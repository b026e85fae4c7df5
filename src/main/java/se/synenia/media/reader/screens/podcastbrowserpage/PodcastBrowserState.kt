/*
 * Holds the podcast browser's state, the actions its UI sends, and the one-off effects its view
 * model sends back.
 */
package se.synenia.media.reader.screens.podcastbrowserpage

/** What the podcast browser shows: the channels, and whether they are being (re)loaded. */
data class PodcastBrowserState(
    val isLoading: Boolean = false,
    val podcastChannels: List<PodcastChannelItem> = emptyList(),
    val showScrollToTop: Boolean = false,
)

/** One channel of the browser's grid. */
data class PodcastChannelItem(
    val slug: String,
    val title: String,
    val publication: String,
    val description: String,
    val showPremiumLabel: Boolean,
    val imageUrl: String,
)

sealed class PodcastBrowserAction {
    data class ItemClicked(val podcastItem: PodcastChannelItem) : PodcastBrowserAction()
    data object Refresh : PodcastBrowserAction()
    /**
     * isScrollingDown is true while the list moves down and false while it moves up.
     */
    data class ScreenScrolled(val isScrollingDown: Boolean) : PodcastBrowserAction()
    data object BackPressed : PodcastBrowserAction()
}

sealed class PodcastBrowserSideEffect {
    data class OpenPodcast(val podcast: PodcastChannelItem) : PodcastBrowserSideEffect()
    /**
     * textRes is a string resource id, not the text itself.
     */
    data class ShowError(val textRes: Int) : PodcastBrowserSideEffect()
    data object BackPressed : PodcastBrowserSideEffect()
}
