package se.synenia.domain.account.service

/** Tells whether a user is signed in. */
interface UserDataProvider {
    /**
     * Nothing here tells how fresh the answer is, so ask again when it matters.
     */
    fun isLoggedIn(): Boolean
}
