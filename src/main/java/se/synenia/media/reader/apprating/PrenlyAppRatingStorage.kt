/*
 * Keeps the last rating prompt time as a single long in a private SharedPreferences file.
 */
package se.synenia.media.reader.apprating

import android.content.Context
import org.koin.core.annotation.Singleton

/** Stores the time when Rate App Dialog where last presented. */
@Singleton(binds = [AppRatingStorage::class])
class PrenlyAppRatingStorage(context: Context) : AppRatingStorage {
    /**
     * Opened lazily on the first read or write, not at construction.
     */
    private val preferences by lazy { context.getSharedPreferences(PREF_RATINGS, Context.MODE_PRIVATE) }

    override fun clear() {
        // Removes every key in this file, which resets the stored time to 0.
        preferences.edit().clear().apply()
    }

    /**
     * Returns 0 when no prompt was ever stored.
     */
    override fun lastTimeRateAppShowed(): Long =
            preferences.getLong(KEY_LAST_ASK_RATE_APP, 0L)

    override fun setLastTimeRateAppShowed(time: Long) {
        preferences.edit().putLong(KEY_LAST_ASK_RATE_APP, time).apply()
    }

    companion object {
        private const val PREF_RATINGS = "ratings"
        private const val KEY_LAST_ASK_RATE_APP = "last_ask_rate_app"
    }
}
