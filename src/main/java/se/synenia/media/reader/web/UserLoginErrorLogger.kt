package se.synenia.media.reader.web

import unnamed.Loggers

internal fun logUserLoginError(e: Throwable) {
    Loggers.logger.logError()
}
