/*
 * Draws a podcast channel image on top of two plain coloured squares, so it looks like a small
 * stack of cards. All three layers are placed in one square box and share one size: the box width
 * minus boxPadding dp. The back square sits bottom-end, the middle square is centred, and the
 * image sits top-start. Glide loads the image from imageUrl and shows the bundled podcast drawable
 * both while loading and when loading fails.
 */
package se.synenia.media.reader.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import se.synenia.media.reader.R

@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun PodcastChannelImage(
    modifier: Modifier = Modifier,
    middleColor: Color = Color(0xFF505050),
    backgroundColor: Color = Color(0xFFA9A5A5),
    boxPadding: Float = 8f,
    cornerRadius: Int = 0,
    imageUrl: String
) {
    // aspectRatio(1f) makes the box square, so the height equals maxWidth and all three layers fit
    // inside. For example, a 100dp box with the default boxPadding of 8 gives 92dp squares: the
    // back square is shifted 8dp right and down, and the middle one 4dp, since (100 - 92) / 2 = 4.
    // Only the image is clipped to cornerRadius, so the two coloured squares keep square corners.
    BoxWithConstraints(modifier = modifier.aspectRatio(1f)) {
        // Each square is smaller than the available width so the stacked squares stay visible
        val maxWidth = this.maxWidth - boxPadding.dp
        // Back square
        Box(
            modifier = Modifier
                .background(backgroundColor)
                .size(maxWidth)
                .align(Alignment.BottomEnd)
        )

        // Middle square
        Box(
            modifier = Modifier
                .background(middleColor)
                .size(maxWidth)
                .align(Alignment.Center)
        )

        // Channel image
        GlideImage(
            model = imageUrl,
            contentDescription = null,
            modifier = Modifier
                .size(maxWidth)
                .align(Alignment.TopStart)
                .clip(RoundedCornerShape(cornerRadius.dp)),
            loading = placeholder(R.drawable.podcast_image),
            failure = placeholder(R.drawable.podcast_image)
        )
    }
}
