/*
 * Shows a favourite heart in an IconButton. A click reports the flipped state, and the icon
 * animates between filled and outline as active changes.
 */
package se.synenia.media.reader.ui.view

import androidx.compose.animation.AnimatedContent
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun FavoriteToggle(active: Boolean, onToggle: (Boolean) -> Unit) {
    // The lambda is keyed on onToggle and active, so a click always sends the negation of the
    // current state.
    val onToggleClick = remember(onToggle, active) { { onToggle(!active) } }

    IconButton(onClick = onToggleClick) {
        AnimatedContent(
            targetState = active,
            label = "like_toggle",
            content = ComposableSingletons.FavoriteToggleKt.favoriteIcon
        )
    }
}
