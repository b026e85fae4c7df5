package se.synenia.media.reader.net.authorization

import android.net.Uri
import android.os.Handler
import android.os.Looper
import se.synenia.domain.model.OAuth2AuthorizationCode
import se.synenia.media.reader.FlavorConfigHolder
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.base.R
import se.synenia.media.reader.dialog.AuthorizationHostActivity
import se.synenia.media.reader.utils.SnackBarHelper
import timber.log.Timber
import unnamed.ConfigProvider

/**
 * Signs in through the OAuth2 authorization-code server of the app configuration: the server sends
 * the user back to the app's redirect address with a code, which the backend exchanges for the
 * user token.
 */
class OAuthAuthority(session: ConfigProvider) : BaseAuthority(session) {

    /** The redirect address that the code was sent to, joined from the flavour's parts. */
    private val loginRedirectUri: String
        get() = FlavorConfigHolder.getFlavorConfig().run {
            "$authRedirectScheme://$authRedirectHost$authRedirectBasePath/$authRedirectLoginPathSuffix"
        }

    /**
     * Opens the configuration's authorization page, from the screen in front, which must be able
     * to host it; the server then sends the user back to the redirect address with a code.
     */
    override fun login(callback: LoginCallback?) {
        // Only a screen that is an AuthorizationHostActivity can open the page; any other screen
        // fails the sign-in.
        val host = SyneniaReaderApplication.getCurrentActivity() as? AuthorizationHostActivity
        // The page comes from the stored app configuration; if its auth is not
        // OAuth2AuthorizationCode, there is no page.
        val oauth2 = (repository.locallyStoredAppConfiguration()?.auth as? OAuth2AuthorizationCode)?.config?.oauth2
        val endpoint = oauth2?.authorizationEndpoint
        if (host == null || endpoint == null) {
            Timber.w("No screen or no authorization page to sign in with")
            callback?.loginFailed(FailureReason.ERROR)
            return
        }
        // Stored before the page opens so the redirect or loginActivityError can take it; a newer
        // login replaces one that has had no answer yet.
        pendingLogin = callback
        host.startOAuthActivity(
            Uri.parse(endpoint).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", oauth2.clientId ?: FlavorConfigHolder.getFlavorConfig().clientId)
                .appendQueryParameter("redirect_uri", loginRedirectUri)
                .apply { oauth2.scope?.let { appendQueryParameter("scope", it) } }
                .build()
        )
    }

    /** The authorization page could not be opened: the sign-in that waits has failed. */
    fun loginActivityError() {
        takePendingLogin()?.loginFailed(FailureReason.ERROR)
    }

    override fun handleLoginCodeFromRedirect(code: String, state: String?) {
        // Taken before the network call, so a second redirect finds no callback to answer.
        val callback = takePendingLogin()
        repository.postRequest {
            // The token request must name the same redirect_uri as the authorization request did,
            // so both come from the same getter.
            val result = repository.getTokenByAuthorizationCode(code, loginRedirectUri)
            if (result.indicatesSuccess()) {
                repository.blockingRequestUserInfo()
                callback?.loginSucceeded()
            } else {
                Timber.w(result.error, "The authorization code was not accepted")
                callback?.loginFailed(FailureReason.ERROR)
                // The snackbar needs the main thread; the callback has already run on the network
                // thread.
                Handler(Looper.getMainLooper()).post {
                    SnackBarHelper.showSnackBar(SyneniaReaderApplication.getContext().getString(R.string.login_failed_general))
                }
            }
        }
    }

    /** The server has already ended the session. */
    override fun handleLogoutSuccessFromRedirect() {
        endSessionLocally()
    }
}
