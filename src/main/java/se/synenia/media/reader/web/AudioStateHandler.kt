/*
 * Saves the new audio state on the bridge, then posts it to the page as a status-change event.
 */
package se.synenia.media.reader.web

import se.synenia.media.reader.web.model.AudioState
import se.synenia.media.reader.web.model.JsBridgeEvent

internal suspend fun JavascriptBridge.onAudioState(state: AudioState) {
    audioPlayerState.set(state)
    val event = JsBridgeEvent("prenly_on_audio_status_change", state)
    postEvent(event)
}
