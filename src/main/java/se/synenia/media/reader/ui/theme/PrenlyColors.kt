/*
 * Immutable bundle of app-specific text and top bar colors plus the Material color scheme, handed
 * out to composables by the theme.
 */
package se.synenia.media.reader.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color

@Immutable
data class PrenlyColors(
    val topBarColor: Color,
    val topBarTextColor: Color,
    val muteTextColor: Color,
    val labelTextColor: Color,
    val neutralTextColor: Color,
    val itemLabelTextColor: Color,
    val material: ColorScheme
)
