package se.synenia.media.reader.net.authorization

/** Hears how a sign-in started with [BaseAuthority.login] ended. */
interface LoginCallback {
    /**
     * Called on whatever thread ended the sign-in: the network thread after a redirect, the
     * caller's thread otherwise.
     */
    fun loginSucceeded()

    fun loginFailed(reason: BaseAuthority.FailureReason)
}

/** Hears how a sign-out started with [BaseAuthority.logout] ended. */
interface LogoutCallback {
    fun logoutSucceeded()

    fun logoutFailed(reason: BaseAuthority.FailureReason)
}
