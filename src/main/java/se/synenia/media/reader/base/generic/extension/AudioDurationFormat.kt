package se.synenia.media.reader.base.generic.extension

import android.content.Context
import se.synenia.media.reader.base.R

/** Milliseconds as "m:ss", or "h:mm:ss" from one hour on. */
fun Long.formatMillisShort(): String = (this / 1000).toInt().formatSecondsShort()

/** Seconds as "m:ss", or "h:mm:ss" from one hour on; negative values count as 0. */
fun Int.formatSecondsShort(): String {
    val seconds = coerceAtLeast(0)
    val hours = seconds / 3600
    val minutes = seconds % 3600 / 60
    // E.g. 3725 s gives "1:02:05" and 125 s gives "02:05".
    return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds % 60) else "%02d:%02d".format(minutes, seconds % 60)
}

/** Seconds as a spoken length ("12 min", "1 h 5 min"), after the given separator. */
fun Int.formatAudioDuration(context: Context, separator: String): String {
    // Rounds up to whole minutes: 61 s gives 2 min, and 3601 s gives 61 min, shown as 1 h 1 min.
    val minutes = (this + 59) / 60
    val text = if (minutes >= 60) {
        context.getString(R.string.audio_duration_hours_minutes, minutes / 60, minutes % 60)
    } else {
        context.getString(R.string.audio_duration_minutes, minutes)
    }
    return separator + text
}
