package se.synenia.media.reader.screens.podcastdetails.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import se.synenia.media.reader.R
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsState
import se.synenia.media.reader.ui.theme.Dimensions
import se.synenia.media.reader.ui.view.hideOnScroll

/**
 * Composable content of the tablet podcast details screen, called with the scaffold padding:
 * the scrollable header beside the episode list, over a gradient and the podcast background.
 */
internal class TabletContentHeaderLambda(
    val onAction: (PodcastDetailsAction) -> Unit,
    val dirty: Int,
    val state: PodcastDetailsState,
) {
    @Composable
    operator fun invoke(it: PaddingValues) {
        val startColor = Color.White
        val endColor = Color(4293585642L)
        // The box background is a two-colour vertical gradient built from these two fixed colours.
        // The gradient and full-size fill come first and the scaffold padding is applied inside
        // them, so the gradient also spans the padded area.
        val boxModifier = Modifier.background(Brush.verticalGradient(listOf(startColor, endColor))).fillMaxSize().padding(it)
        Box(modifier = boxModifier) {
            // The background image spans the full width and is aligned inside the box, so it stays
            // behind the row drawn after it.
            Image(
                painter = painterResource(R.drawable.podcast_background),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter),
                contentScale = ContentScale.Crop,
            )
            // The header pane and the episode list sit side by side in this row.
            Row(modifier = Modifier.fillMaxSize()) {
                // The header pane scrolls on its own state, separate from the episode list.
                Column(
                    modifier = Modifier.weight(1f).fillMaxHeight().verticalScroll(rememberScrollState())
                        .padding(vertical = Dimensions.Padding.xlarge),
                ) {
                    // The header is shown with its image at most 300 high.
                    Header(Modifier.fillMaxWidth(), state, 300.dp, onAction)
                }
                // Remember the scroll listener until onAction changes.
                val scrollListener = remember(onAction) {
                    // This listener is created once and rebuilt only when onAction changes, so
                    // hideOnScroll is not given a new lambda on every recomposition.
                    TabletScrollVisibilityLambda(onAction)
                }
                // The padding values are the large padding and the media player's scroll padding, so the
                // last episodes can scroll clear of the player.
                LazyColumn(
                    modifier = Modifier.weight(1f).fillMaxHeight().hideOnScroll(onHideShowEvent = scrollListener),
                    contentPadding = PaddingValues(
                        Dimensions.Padding.large,
                        Dimensions.MediaPlayer.supportScrollPadding,
                    ),
                    content = TabletEpisodeListLambda(state, onAction),
                )
            }
        }
    }
}
