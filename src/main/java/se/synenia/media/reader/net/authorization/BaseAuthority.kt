package se.synenia.media.reader.net.authorization

import timber.log.Timber

/** A way for the user to sign in to the backend (OAuth, a custom account service...). */
abstract class BaseAuthority {
    /** Ends the user's session on this device. */
    abstract fun logout()

    /**
     * The sign-in server sent the user back with an authorization code. Only an authority that
     * signs in through such a server (OAuth) takes it; the others ignore it.
     */
    open fun handleLoginCodeFromRedirect(code: String, state: String?) {
        Timber.w("%s does not sign in by redirect", javaClass.simpleName)
    }

    /** The sign-in server ended the user's session and sent the user back. */
    open fun handleLogoutSuccessFromRedirect() {
        Timber.w("%s does not sign out by redirect", javaClass.simpleName)
    }
}
