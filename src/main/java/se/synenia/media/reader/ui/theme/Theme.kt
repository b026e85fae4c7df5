/*
 * Builds one light palette, taking the top bar colors from stored preferences with fixed
 * fallbacks. PrenlyTheme installs it both as a composition local and as the Material color scheme,
 * and the prenlyColors extension reads it back from inside that tree.
 */
package se.synenia.media.reader.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import se.synenia.media.reader.utils.Preferences

/**
 * As a top-level value, this is built once when the file's class initializes, so preference
 * changes made after that are not picked up.
 */
private val LightColorScheme: PrenlyColors = PrenlyColors(
    topBarColor = topBarColor(),
    topBarTextColor = topBarTextColor(),
    muteTextColor = Color(0xFF666666),
    labelTextColor = Color(0xFF000000),
    neutralTextColor = Color(0xFF404040),
    itemLabelTextColor = Color(0xFF797979),
    material = lightColorScheme(
        primary = Color(0xFF2376D8),
        secondary = Color(0xFF0D9184),
        tertiary = Color(0xFF648FDF),
    ),
)

private fun topBarColor(): Color {
    // If reading the preference throws any exception, the fixed fallback color is used and theme
    // setup continues.
    return try {
         Color(Preferences.getTopbarColor())
     } catch (ignored: Exception) {
         Color(0xFF2376D8) // Fall back
     }
}

private fun topBarTextColor(): Color {
    return try {
        Color(Preferences.getTopbarTextColor())
    } catch (ignored: Exception) {
        Color(0xFFFFFFFF) // Fall back
    }
}

/**
 * The default is the same palette, so prenlyColors also works outside PrenlyTheme.
 */
private val LocalColors = staticCompositionLocalOf { LightColorScheme }

@Composable
fun PrenlyTheme(content: @Composable () -> Unit) {
    val colors = LightColorScheme
    CompositionLocalProvider(LocalColors provides colors) {
        MaterialTheme(
            colorScheme = colors.material,
            typography = typography,
            content = content
        )
    }
}

val MaterialTheme.prenlyColors: PrenlyColors
    @Composable
    @ReadOnlyComposable
    get() = LocalColors.current
