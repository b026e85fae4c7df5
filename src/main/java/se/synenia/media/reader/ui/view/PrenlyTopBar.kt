/*
 * Builds a top bar for pager screens: a full-width Surface with a shadow. Its height comes from
 * getDimension, which is given the theme's actionBarSize attribute and a fallback dimension. The
 * title is centred in the bar and shown on one line, cut with an ellipsis if too long. A back icon
 * button, pinned to the start edge, appears only when an onBackPressed callback is passed. The
 * title text and the icon tint use the same theme colour.
 */
package se.synenia.media.reader.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import se.synenia.media.reader.R
import se.synenia.media.reader.ui.theme.Dimensions
import se.synenia.media.reader.ui.theme.getDimension
import se.synenia.media.reader.ui.theme.prenlyColors
import androidx.appcompat.R.attr as AppCompatAttr

@Composable
fun PagerTopBar(
    modifier: Modifier = Modifier,
    title: String,
    onBackPressed: (() -> Unit)? = null
) {
    // The fixed width and height come first in the chain, and the caller's modifier is added after
    // them with then.
    Surface(
        modifier = Modifier.fillMaxWidth().height(getDimension(AppCompatAttr.actionBarSize, Dimensions.PagerTopBar.height))
            .then(modifier),
        shadowElevation = 4.dp
    ) {
        Box(
            modifier = Modifier
                .background(color = MaterialTheme.prenlyColors.topBarColor)
                .fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {

            // When onBackPressed is null, both the button and the extra title padding are left
            // out, so the title can use the full width.
            if (onBackPressed != null) {
                Column(
                    modifier = Modifier
                        .padding(start = Dimensions.Padding.medium)
                        .align(Alignment.CenterStart)
                ) {
                    IconButton(
                        onClick = onBackPressed
                    ) {
                        Icon(
                            painter = painterResource(id = R.drawable.ic_arrow_left),
                            contentDescription = "Back",
                            tint = MaterialTheme.prenlyColors.topBarTextColor,
                        )
                    }
                }
            }

            // Symmetric padding keeps the centered title clear of the back button
            val textModifier = if (onBackPressed != null) {
                // The same padding is added on both sides, each as wide as the start padding plus
                // the icon. This keeps the title centred in the bar instead of in the space left
                // over after the button.
                Modifier.padding(horizontal = Dimensions.Padding.medium + Dimensions.PagerTopBar.iconSize)
            } else Modifier

            // maxLines 1 keeps the bar height fixed, and Ellipsis cuts long titles inside the
            // padded width.
            Text(
                modifier = textModifier,
                text = title,
                color = MaterialTheme.prenlyColors.topBarTextColor,
                fontSize = Dimensions.PagerTopBar.textSize,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

@Preview
@Composable
private fun PagerTopBarPreview() {
    // Previews the bar with the back button shown, using an empty callback.
    PagerTopBar(title = "Title", onBackPressed = {})
}
