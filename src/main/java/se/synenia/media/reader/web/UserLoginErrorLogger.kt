/*
 * Logs the error that ended the login stream to the page.
 */
package se.synenia.media.reader.web

import timber.log.Timber

internal fun logUserLoginError(e: Throwable) {
    Timber.e(e, "Login updates to the page ended")
}
