/*
 * Sends consent-module status changes to the page, but only while the lifecycle is active. Each
 * status is passed to the consent handler, and the function suspends until the stream ends.
 */
package se.synenia.media.reader.web

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.rx3.asFlow
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder

internal suspend fun JavascriptBridge.observeConsentStatus(lifecycleOwner: LifecycleOwner) {
    val flow = ConsentManagementModuleHolder.subscribeForConsentModuleStatusChanges().asFlow()
    val stateFlow =
        flow.flowWithLifecycle(lifecycleOwner.lifecycle)
    stateFlow.onEach {
        onConsentModuleStatus(it)
    }.catch {
        // After an error, later updates are no longer posted.
        logConsentError(it)
    }.collect()
}
