package se.synenia.media.reader.utils

import timber.log.Timber

/**
 * Reports the repository's API failures to the app's log.
 */
object ReaderAnalyticsProvider {
    fun apiTokenInvalid() {
        Timber.w("API token invalid")
    }

    /**
     * A null reason is logged as "null".
     */
    fun purchaseValidationFailed(reason: String?) {
        Timber.w("Purchase validation failed: %s", reason)
    }
}
