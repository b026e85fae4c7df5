/*
 * Treats the screen as wide when its current width is more than 840 dp.
 */
package se.synenia.media.reader.ui.util

import android.content.res.Configuration
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration

@Composable
fun isWideScreen(): Boolean {
    val config = LocalConfiguration.current
    // Both branches use the same threshold: a 900 dp landscape screen gives true, and a 600 dp
    // portrait screen gives false.
    return if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
        config.screenWidthDp > 840
    } else {
        config.screenWidthDp > 840
    }
}
