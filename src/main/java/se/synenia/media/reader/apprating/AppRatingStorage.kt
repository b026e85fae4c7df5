package se.synenia.media.reader.apprating

/** Keeps when the app last asked the user for a rating. */
interface AppRatingStorage {
    fun clear()

    /**
     * Returns what setLastTimeRateAppShowed stored, in the unit its callers use.
     */
    fun lastTimeRateAppShowed(): Long

    fun setLastTimeRateAppShowed(time: Long)
}
