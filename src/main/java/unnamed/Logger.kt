package unnamed

import timber.log.Timber

/**
 * The app's log calls. Its callers pass no message, so each call logs only its level, through
 * Timber.
 */
object Logger {
    /**
     * Nothing is logged unless a Timber tree is planted.
     */
    fun debug() = Timber.d("debug")

    fun info() = Timber.i("info")

    fun warn() = Timber.w("warning")

    fun error() = Timber.e("error")
}
