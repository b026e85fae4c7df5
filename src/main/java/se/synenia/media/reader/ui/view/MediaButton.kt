/*
 * Compose buttons for media playback and playlist queueing. The two public icon buttons pass a
 * caller-owned flag and two icon and description pairs to the private ToggleIconButton, which
 * draws one pair based on that flag. PlayTextButton draws its own play or pause icon beside a
 * label inside a black Material3 Button. No function holds state: the caller supplies the flag and
 * handles onClick, so an icon changes only when the caller recomposes with a new flag value.
 */
package se.synenia.media.reader.ui.view

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.PlaylistAdd
import androidx.compose.material.icons.filled.PlaylistAddCheck
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import se.synenia.media.reader.base.R
import se.synenia.media.reader.ui.theme.Dimensions
import se.synenia.media.reader.ui.theme.PrenlyTheme

/**
 * The icon names the action a tap stands for. For example, isPlaying = true shows Pause with the
 * action_pause description, and false shows PlayArrow with action_play.
 */
@Composable
fun PlayPauseIconButton(
    modifier: Modifier = Modifier,
    isPlaying: Boolean,
    iconSize: Dp = Dimensions.Icon.large,
    onClick: () -> Unit,
) {
    ToggleIconButton(
        modifier = modifier,
        isActive = isPlaying,
        inactiveIcon = Icons.Filled.PlayArrow,
        inactiveContentDescription = stringResource(id = R.string.action_play),
        activeIcon = Icons.Filled.Pause,
        activeContentDescription = stringResource(id = R.string.action_pause),
        iconSize = iconSize,
        onClick = onClick,
    )
}

@Composable
fun PlayTextButton(
    modifier: Modifier = Modifier,
    text: String,
    isPlaying: Boolean,
    onClick: () -> Unit,
) {
    // The container and content colors are fixed black and white rather than taken from the theme.
    // The end padding uses the large spacing and the start padding uses medium, so the label side
    // gets more room than the icon side.
    Button(
        onClick = onClick,
        modifier = modifier,
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Black,
            contentColor = Color.White,
        ),
        contentPadding = PaddingValues(
            start = Dimensions.Spacing.medium,
            top = Dimensions.Spacing.small,
            end = Dimensions.Spacing.large,
            bottom = Dimensions.Spacing.small,
        ),
    ) {
        // This uses the same mapping as PlayPauseIconButton but is written inline. There is no
        // size modifier, so the icon keeps the default Icon size instead of taking an iconSize
        // parameter.
        when (isPlaying) {
            true -> {
                Icon(
                    imageVector = Icons.Filled.Pause,
                    contentDescription = stringResource(id = R.string.action_pause),
                    modifier = Modifier.align(Alignment.CenterVertically),
                )
            }
            false -> {
                Icon(
                    imageVector = Icons.Filled.PlayArrow,
                    contentDescription = stringResource(id = R.string.action_play),
                    modifier = Modifier.align(Alignment.CenterVertically),
                )
            }
        }
        Spacer(modifier = Modifier.width(Dimensions.Spacing.small))
        Text(text = text)
    }
}

/**
 * The preview renders only the not-playing state with sample text, inside PrenlyTheme so theme
 * values such as typography resolve.
 */
@Preview("PlayTextButton")
@Composable
private fun PlayTextButtonPreview() {
    PrenlyTheme {
        PlayTextButton(
            text = "Listen to article",
            isPlaying = false,
            onClick = {}
        )
    }
}

/**
 * When isQueued is true, it shows PlaylistAddCheck with the remove_from_playlist description, so
 * accessibility services announce the removal a tap stands for. When false, it shows PlaylistAdd
 * with add_to_playlist.
 */
@Composable
fun AddToPlaylistIconButton(
    modifier: Modifier = Modifier,
    isQueued: Boolean,
    iconSize: Dp = Dimensions.Icon.large,
    onClick: () -> Unit,
) {
    ToggleIconButton(
        modifier = modifier,
        isActive = isQueued,
        inactiveIcon = Icons.Filled.PlaylistAdd,
        inactiveContentDescription = stringResource(id = R.string.add_to_playlist),
        activeIcon = Icons.Filled.PlaylistAddCheck,
        activeContentDescription = stringResource(id = R.string.remove_from_playlist),
        iconSize = iconSize,
        onClick = onClick,
    )
}

// Icon button that shows the active or the inactive icon depending on isActive.
@Composable
private fun ToggleIconButton(
    modifier: Modifier = Modifier,
    isActive: Boolean,
    activeIcon: ImageVector,
    activeContentDescription: String,
    inactiveIcon: ImageVector,
    inactiveContentDescription: String,
    iconSize: Dp = Dimensions.Icon.large,
    onClick: () -> Unit,
) {
    // The modifier applies to the button itself, while iconSize only sizes the glyph inside it.
    IconButton(
        onClick = onClick,
        modifier = modifier,
    ) {
        // The two branches differ only in which icon and description are used. The same iconSize
        // applies to both, so toggling never changes the glyph size.
        when (isActive) {
            true -> {
                Icon(
                    modifier = Modifier.size(iconSize),
                    imageVector = activeIcon,
                    contentDescription = activeContentDescription,
                )
            }
            false -> {
                Icon(
                    modifier = Modifier.size(iconSize),
                    imageVector = inactiveIcon,
                    contentDescription = inactiveContentDescription,
                )
            }
        }
    }
}
