/*
 * Posts a login or logout event to the page, chosen by the user's login status.
 */
package se.synenia.media.reader.web

import se.synenia.domain.model.UserWithLoginStatus
import se.synenia.media.reader.web.model.JsBridgeEvent

internal suspend fun JavascriptBridge.onUserLoginStatus(status: UserWithLoginStatus) {
    // The token is fetched before branching, so both event kinds carry it.
    val jwt = JavascriptBridge.getUserDataJwtSuspended(repository)
    if (status.isLoggedIn) {
        postEvent(JsBridgeEvent("prenly_on_user_login", jwt))
    } else {
        postEvent(JsBridgeEvent("prenly_on_user_logout", jwt))
    }
}
