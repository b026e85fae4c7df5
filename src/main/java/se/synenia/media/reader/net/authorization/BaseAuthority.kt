package se.synenia.media.reader.net.authorization

/** A way for the user to sign in to the backend (OAuth, a custom account service...). */
abstract class BaseAuthority {
    /** Ends the user's session on this device. */
    abstract fun logout()
}
