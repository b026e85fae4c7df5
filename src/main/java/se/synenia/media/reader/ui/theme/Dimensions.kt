package se.synenia.media.reader.ui.theme

import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** The sizes the Compose screens share. */
object Dimensions {
    object Padding {
        val xsmall = 2.dp
        val small = 4.dp
        val medium = 8.dp
        val large = 16.dp
        val xlarge = 24.dp
    }

    /**
     * Same values as Padding from small up, with no xsmall step.
     */
    object Spacing {
        val small = 4.dp
        val medium = 8.dp
        val large = 16.dp
        val xlarge = 24.dp
    }

    object List {
        val horizontalPadding = 16.dp
        val verticalPadding = 12.dp
    }

    object Podcast {
        val channelImageSize = 100.dp
    }

    object Icon {
        val large = 32.dp
    }

    /**
     * iconSize is 8 dp less than height, leaving 4 dp above and below each icon.
     */
    object PagerTopBar {
        val height = 56.dp
        val iconSize = 48.dp
        val textSize = 18.sp
    }

    object PodcastDetailsScreen {
        val channelImagePadding = 48.dp
        val contentPadding = 16.dp
        val episodeHorizontalPadding = 16.dp
        val episodeVerticalPadding = 4.dp
    }

    object MediaPlayer {
        /** Room left below a list so its last rows scroll clear of the mini player. */
        val supportScrollPadding = 96.dp
    }
}
