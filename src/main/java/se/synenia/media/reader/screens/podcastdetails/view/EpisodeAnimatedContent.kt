/*
 * Shows the episode list's footer as either a spinner or a load-more button, depending on the
 * visible flag. A button click reaches onAction through a remembered LoadMoreEpisodesLambda, which
 * sends PodcastDetailsAction.LoadMoreEpisodes.
 */
package se.synenia.media.reader.screens.podcastdetails.view

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import se.synenia.media.reader.R
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction

internal class EpisodeAnimatedContent(
    val onAction: (PodcastDetailsAction) -> Unit
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, visible: Boolean) {
        // While visible is true only the spinner is composed, so no button exists to send another
        // request.
        if (visible) {
            CircularProgressIndicator()
        } else {
            // Remember the load-more callback until onAction changes.
            val loadMore = remember(onAction) {
                LoadMoreEpisodesLambda(onAction)
            }
            TextButton(onClick = { loadMore() }) {
                Text(stringResource(R.string.load_more_episodes))
            }
        }
    }
}
