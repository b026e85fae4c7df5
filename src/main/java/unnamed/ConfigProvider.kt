package unnamed

import se.synenia.media.reader.utils.Preferences

/**
 * The user's session on this device.
 */
class ConfigProvider {
    /** Ends the session on the device only: the stored user token is dropped. */
    fun logoutLocally() {
        Preferences.setPrenlyToken(null)
    }
}
