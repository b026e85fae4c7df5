/*
 * Turns player state changes into page events. Each state is mapped to an AudioState and repeated
 * values are dropped before posting; the function suspends until the stream ends.
 */
package se.synenia.media.reader.web

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.rx3.asFlow
import se.synenia.media.reader.audio.PlayerStateHolder

internal suspend fun JavascriptBridge.observeAudioState(lifecycleOwner: LifecycleOwner) {
    val stateFlow = PlayerStateHolder.playerState.asFlow()
    // By default this collects only while the lifecycle is at least STARTED, and restarts the
    // upstream when it comes back.
    stateFlow.flowWithLifecycle(lifecycleOwner.lifecycle)
        .map { JavascriptBridge.toAudioState(it) }
        .distinctUntilChanged()
        .onEach {
            // This posts only when the mapped state differs from the last one.
            onAudioState(it)
        }.catch {
            // Upstream errors are logged here, and then collection ends without rethrowing.
            logAudioError(it)
        }.collect()
}
