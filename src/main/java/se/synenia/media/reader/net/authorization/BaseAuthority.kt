package se.synenia.media.reader.net.authorization

import android.app.Activity
import android.content.Intent
import se.synenia.domain.model.Repository
import se.synenia.media.reader.utils.RepositoryFactory
import timber.log.Timber
import unnamed.ConfigProvider

/**
 * A way for the user to sign in to the backend (OAuth, a custom account service...). This plain
 * one serves the sign-in modules that need no redirect: it only ends the session.
 */
open class BaseAuthority(private val session: ConfigProvider) {
    /**
     * The repository is looked up on every use rather than kept, so the current one is always
     * used.
     */
    protected val repository: Repository get() = RepositoryFactory.obtainRepo()

    /** Why a sign-in or sign-out did not happen. */
    enum class FailureReason { ERROR, UNSUPPORTED, CANCELED }

    /** Signs the user in; [callback] hears how it ended. This plain authority has no sign-in of its own. */
    open fun login(callback: LoginCallback? = null) {
        // Answers at once, on the calling thread.
        callback?.loginFailed(FailureReason.UNSUPPORTED)
    }

    /** Ends the user's session on the server, then on this device (also when the server fails). */
    open fun logout(callback: LogoutCallback? = null) {
        repository.postRequest {
            // Waits for the server's answer before the local sign-out, so the token is still held
            // while the server call is made.
            repository.logout().blockingFirst()
            endSessionLocally()
            // Called on the network thread, not the main one.
            callback?.logoutSucceeded()
        }
    }

    /** The authority's own sign-in screen has ended: when it signed the user in, the user's data is fetched again. */
    open fun onResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The requestCode is not checked, so an OK result from any screen fetches the user's data
        // again.
        if (resultCode == Activity.RESULT_OK) repository.postRequest { repository.blockingRequestUserInfo() }
    }

    /**
     * Hands out the waiting callback at most once; the next caller gets null.
     */
    protected fun takePendingLogin(): LoginCallback? = pendingLogin.also { pendingLogin = null }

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

    /** Drops the stored user token, as the repository does when the backend rejects it. */
    protected fun endSessionLocally() = session.logoutLocally()

    companion object {
        /** The sign-in that waits for its result (each AuthorityFactory call gives a new authority). */
        @Volatile
        internal var pendingLogin: LoginCallback? = null
    }
}
