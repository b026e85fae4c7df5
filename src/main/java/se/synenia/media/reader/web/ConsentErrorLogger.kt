package se.synenia.media.reader.web

import unnamed.Loggers

/**
 * Catch handler for observeConsentStatus; the stream has already ended when this runs.
 */
internal fun logConsentError(e: Throwable) {
    Loggers.logger.logError()
}
