package se.synenia.media.reader.utils

import android.graphics.Color
import androidx.annotation.ColorInt

/**
 * Parse failures become the fallback, so nothing is thrown to the caller.
 */
object ColorUtils {
    /** A configured colour ("#RRGGBB", "#AARRGGBB" or a colour name); the fallback when it is missing or unreadable. */
    @ColorInt
    fun parseColor(color: String?, @ColorInt fallback: Int): Int =
        color?.let { runCatching { Color.parseColor(it) }.getOrNull() } ?: fallback
}
