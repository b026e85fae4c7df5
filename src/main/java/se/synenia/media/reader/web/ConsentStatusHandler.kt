/*
 * Tells the page about consent changes by posting the bridge's current user consent whenever a
 * module status arrives.
 */
package se.synenia.media.reader.web

import se.synenia.media.reader.consentmanagement.ConsentManagementModule
import se.synenia.media.reader.web.model.JsBridgeEvent

internal suspend fun JavascriptBridge.onConsentModuleStatus(
    status: ConsentManagementModule.CmpModuleStatus
) {
    // The payload is read from the bridge when the call runs, not built from the status.
    val consent = userConsent
    val event = JsBridgeEvent("prenly_on_user_consent_change", consent)
    postEvent(event)
}
