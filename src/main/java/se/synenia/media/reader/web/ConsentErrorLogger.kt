/*
 * Logs the error that ended the consent stream to the page.
 */
package se.synenia.media.reader.web

import timber.log.Timber

internal fun logConsentError(e: Throwable) {
    Timber.e(e, "Consent updates to the page ended")
}
