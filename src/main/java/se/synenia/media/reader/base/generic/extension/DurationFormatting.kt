package se.synenia.media.reader.base.generic.extension

import android.content.Context
import kotlin.time.Duration
import se.synenia.media.reader.R

/** "1 h 5 min" when [abbreviate]d (seconds dropped), else "1 h 5 min 30 s"; under a minute always shows its seconds. */
fun Duration.formatAudioDuration(context: Context, abbreviate: Boolean): String = toComponents { hours, minutes, seconds, _ ->
    listOfNotNull(
        if (hours > 0) context.getString(R.string.duration_hours, hours) else null,
        if (minutes > 0) context.getString(R.string.duration_minutes, minutes) else null,
        if (seconds > 0 && (!abbreviate || inWholeMinutes == 0L)) context.getString(R.string.duration_seconds, seconds) else null,
    ).joinToString(" ").ifEmpty { context.getString(R.string.duration_seconds, 0) }
}
