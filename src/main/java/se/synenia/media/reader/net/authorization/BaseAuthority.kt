package se.synenia.media.reader.net.authorization

import se.synenia.domain.model.Repository
import se.synenia.media.reader.utils.RepositoryFactory
import timber.log.Timber
import unnamed.ConfigProvider

/**
 * A way for the user to sign in to the backend (OAuth, a custom account service...). This plain
 * one serves the sign-in modules that need no redirect: it only ends the session.
 */
open class BaseAuthority(private val session: ConfigProvider) {
    protected val repository: Repository get() = RepositoryFactory.obtainRepo()

    /** Ends the user's session on the server, then on this device (also when the server fails). */
    open fun logout() {
        repository.postRequest {
            repository.logout().blockingFirst()
            endSessionLocally()
        }
    }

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
}
