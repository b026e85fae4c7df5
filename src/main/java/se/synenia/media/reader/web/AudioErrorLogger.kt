package se.synenia.media.reader.web

import unnamed.Loggers

/**
 * Catch handler for observeAudioState; the stream has already ended when this runs.
 */
internal fun logAudioError(e: Throwable) {
    Loggers.logger.logError()
}
