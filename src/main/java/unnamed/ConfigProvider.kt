package unnamed

import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryFactory

/**
 * The user's session on this device.
 */
class ConfigProvider {
    /**
     * Ends the session on the device only: the stored user token is dropped, and a user-info refresh
     * without it stores that nobody is logged in and tells the observers.
     */
    fun logoutLocally() {
        // The token is dropped first so the user-info request that follows goes out without it.
        Preferences.setPrenlyToken(null)
        RepositoryFactory.obtainRepo().run { postRequest { blockingRequestUserInfo() } }
    }
}
