package se.synenia.media.reader.net.authorization

import android.os.Handler
import android.os.Looper
import se.synenia.media.reader.FlavorConfigHolder
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.base.R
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

    override fun handleLoginCodeFromRedirect(code: String, state: String?) {
        repository.postRequest {
            val result = repository.getTokenByAuthorizationCode(code, loginRedirectUri)
            if (result.indicatesSuccess()) {
                repository.blockingRequestUserInfo()
            } else {
                Timber.w(result.error, "The authorization code was not accepted")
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
