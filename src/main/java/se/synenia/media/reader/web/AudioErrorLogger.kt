/*
 * Logs the error that ended the audio state stream to the page.
 */
package se.synenia.media.reader.web

import timber.log.Timber

internal fun logAudioError(e: Throwable) {
    Timber.e(e, "Audio state updates to the page ended")
}
