/*
 * Holds composable lambdas as values in nested objects, so each is one shared instance and is not
 * rebuilt at the call site. FavoriteToggle passes favoriteIcon to AnimatedContent, which calls it
 * with the current active state. The other two values give an idle play button and a back arrow
 * for a top bar.
 */
package se.synenia.media.reader.ui.view

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import se.synenia.media.reader.base.R
import se.synenia.media.reader.ui.theme.Dimensions
import se.synenia.media.reader.ui.theme.prenlyColors

internal object ComposableSingletons {
    object MediaButtonPreview {
        /**
         * Fixed text, not playing, and a click that does nothing, so nothing here depends on
         * player state.
         */
        internal val playTextButton: @Composable () -> Unit = {
            PlayTextButton(
                text = "Play", isPlaying = false, onClick = {}
            )
        }
    }

    object FavoriteToggleKt {
        /**
         * AnimatedContent passes its target state in as active. True draws the filled heart in a
         * fixed red, described by the remove action.
         */
        internal val favoriteIcon: @Composable AnimatedContentScope.(Boolean) -> Unit = { active ->
            if (active) {
                Icon(
                    imageVector = Icons.Filled.Favorite,
                    contentDescription = stringResource(R.string.remove_favorite),
                    modifier = Modifier.size(Dimensions.Icon.large),
                    tint = Color(0xFFD75A4A)
                )
            } else {
                // The outline icon has no tint, so it takes the default content colour, and it is
                // described by the action a tap performs.
                Icon(
                    imageVector = Icons.Filled.FavoriteBorder,
                    contentDescription = stringResource(R.string.add_favorite),
                    modifier = Modifier.size(Dimensions.Icon.large)
                )
            }
        }
    }

    object PrenlyTopBarIcon {
        /**
         * The arrow's description is the close string, and its tint comes from the theme's
         * topBarTextColor rather than the default content colour.
         */
        internal val backArrowIcon: @Composable () -> Unit = {
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = stringResource(R.string.action_close),
                tint = MaterialTheme.prenlyColors.topBarTextColor
            )
        }
    }
}
