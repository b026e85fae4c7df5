/*
 * Defines the app's Material 3 text styles and a composable that reads a dimension from the
 * current Android theme. The typography values are fixed constants. getDimension resolves an
 * attribute through the activity's theme, turns it into pixels for the display, and then converts
 * those pixels back to dp with Compose's density, so a theme value given in dp, sp or px all come
 * back as a Dp.
 */
package se.synenia.media.reader.ui.theme

import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp

/** The text styles of PrenlyTheme. */
val typography = Typography(
    titleLarge = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold, lineHeight = 30.sp),
    titleMedium = TextStyle(fontSize = 18.sp, fontWeight = FontWeight.Bold, lineHeight = 24.sp),
    titleSmall = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, lineHeight = 20.sp),
    bodyLarge = TextStyle(fontSize = 16.sp, lineHeight = 22.sp),
    bodyMedium = TextStyle(fontSize = 14.sp, lineHeight = 20.sp),
    bodySmall = TextStyle(fontSize = 13.sp, lineHeight = 18.sp),
    labelLarge = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Medium, letterSpacing = 1.sp),
    labelMedium = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium, letterSpacing = 1.sp),
    labelSmall = TextStyle(fontSize = 11.sp, fontWeight = FontWeight.Medium, letterSpacing = 1.sp),
)

/** The dimension the current theme sets for [attr], or [default] when the theme sets none. */
@Composable
fun getDimension(@AttrRes attr: Int, default: Dp): Dp {
    val context = LocalContext.current
    val density = LocalDensity.current
    val value = TypedValue()
    // resolveAttribute with resolveRefs true follows references to a final value; a missing
    // attribute, or any type other than a dimension such as a colour or plain integer, returns the
    // default.
    if (!context.theme.resolveAttribute(attr, value, true) || value.type != TypedValue.TYPE_DIMENSION) return default
    // getDimension yields pixels and toDp divides by density, e.g. 24dp at density 2.0 resolves to
    // 48px and converts back to 24dp.
    return with(density) { value.getDimension(context.resources.displayMetrics).toDp() }
}
