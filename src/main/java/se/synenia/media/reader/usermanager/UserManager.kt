package se.synenia.media.reader.usermanager

import se.synenia.domain.account.service.UserDataProvider
import se.synenia.media.reader.utils.Preferences

/** The user of this device: signed in while the backend's user token is kept. */
class UserManager : UserDataProvider {
    /**
     * Signed out as soon as the token is removed with setPrenlyToken(null).
     */
    override fun isLoggedIn(): Boolean = Preferences.getPrenlyToken() != null
}
