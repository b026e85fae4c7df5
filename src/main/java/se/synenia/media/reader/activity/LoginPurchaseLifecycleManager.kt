/*
 * Acts as an activity's lifecycle observer and as the AuthorizationHostActivity that authorities
 * use to start login screens and purchases. In onCreate it registers two result launchers, one for
 * the OAuth login screen and one for custom authority activities, and their results are passed
 * back to the authority AuthorityFactory currently returns. startOAuthActivity and
 * startAuthorityActivity rely on those lateinit launchers, so they must not be called before the
 * observer has received onCreate. Billing follows the lifecycle: outstanding purchases are
 * processed on each start, purchase flows are disposed at ON_STOP, and the billing manager is
 * released on destroy. handleLogin separately parses login and logout redirect intents.
 */
package se.synenia.media.reader.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.SparseArray
import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.ApplicationVariantConfiguration
import se.synenia.media.reader.base.R
import se.synenia.media.reader.billing.BillingManager
import se.synenia.media.reader.billing.exception.PurchaseValidationException
import se.synenia.media.reader.billing.model.PurchaseResult
import se.synenia.media.reader.dialog.AuthorizationHostActivity
import se.synenia.media.reader.net.authorization.AuthorityFactory
import se.synenia.media.reader.net.authorization.BaseAuthority
import se.synenia.media.reader.net.authorization.OAuthAuthority
import se.synenia.media.reader.screens.login.OAuthActivity
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.utils.SnackBarHelper
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.ActivityResultRegistry
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import autodispose2.AutoDispose
import unnamed.BillingProduct
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import unnamed.Logger
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult

class LoginPurchaseLifecycleManager(
    private val lifecycleOwner: LifecycleOwner,
    private val context: Activity,
    private val registry: ActivityResultRegistry
) : DefaultLifecycleObserver, AuthorizationHostActivity {


    /**
     * Stores the authority passed to startAuthorityActivity under its request code; reusing a code
     * replaces the earlier entry.
     */
    private val authorityRequests = SparseArray<BaseAuthority>()

    private lateinit var oAuthLogin: ActivityResultLauncher<Uri>
    private lateinit var customAuthActivityContract: ActivityResultLauncher<Intent>


    private fun registerForCustomAuthActivityContract(
        lifecycleOwner: LifecycleOwner
    ): ActivityResultLauncher<Intent> {

        // Custom authority results are delivered to the current authority with request code 0, not
        // the code given to startAuthorityActivity.
        return registry.register(CUSTOM_AUTH_LOGIN_REGISTER_KEY, lifecycleOwner,
            StartActivityForResult()) { result ->
            result.toString()
            Logger.debug()
            AuthorityFactory.getAuthority().onResult(0, result.resultCode, result.data)
        }
    }

    private fun registerForOAuthActivityContract(
        lifecycleOwner: LifecycleOwner
    ): ActivityResultLauncher<Uri> {
        // A successful login is only logged. On error, the two known codes show a snackbar and any
        // other code shows nothing, then an OAuth authority is told about the failure.
        return registry.register( OAUTH_LOGIN_REGISTER_KEY, lifecycleOwner, OAuthActivity.LoginContract()) {result ->
            when (result) {
                is OAuthActivity.LoginResult.Success -> Logger.debug()
                is OAuthActivity.LoginResult.Error -> {
                    val errorCode = result.errorCode
                    Logger.error()
                    when (errorCode) {
                        OAuthActivity.ERROR_GENERAL -> SnackBarHelper.showSnackBar(context.getString(R.string.login_failed_general))
                        OAuthActivity.ERROR_NO_BROWSER -> SnackBarHelper.showSnackBar(context.getString(R.string.login_failed_no_browser))
                    }
                    val authority = AuthorityFactory.getAuthority()
                    if (authority is OAuthAuthority) {
                        authority.loginActivityError()
                    }
                }
            }
        }
    }

    override fun startAuthorityActivity(authority: BaseAuthority?, activityClass: Class<out Activity>?, requestCode: Int, extras: Bundle?) {
        authorityRequests.put(requestCode, authority)
        val intent = Intent(context, activityClass)
        // Any extras already on the intent are replaced by the given bundle.
        intent.replaceExtras(extras)
        customAuthActivityContract.launch(intent)
    }

    override fun startOAuthActivity(uri: Uri) {
        oAuthLogin.launch(uri)
    }

    override fun onCreate(owner: LifecycleOwner) {
        // Registration happens here because ActivityResultRegistry rejects lifecycle-bound
        // registration once the owner has reached STARTED.
        oAuthLogin = registerForOAuthActivityContract(owner)
        customAuthActivityContract = registerForCustomAuthActivityContract(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Releases the billing manager shared through getInstance when the owner is destroyed.
        BillingManager.getInstance().release()
    }

    override fun onPause(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {}

    override fun initiatePurchaseFlow(product: BillingProduct, purchaseArgument: String?, issueIdentifier: IssueIdentifier) {
        val purchaseFlow = BillingManager.getInstance().initiatePurchaseFlow(context, issueIdentifier, product, purchaseArgument)
        // Results are moved to the main thread because the callbacks show snackbars and open
        // issues.
        val observedPurchaseFlow = purchaseFlow.observeOn(AndroidSchedulers.mainThread())
        // Disposed when the lifecycle owner reaches ON_STOP
        val scopeProvider = AndroidLifecycleScopeProvider.from(lifecycleOwner.lifecycle, Lifecycle.Event.ON_STOP)
        observedPurchaseFlow.to(AutoDispose.autoDisposable(scopeProvider))
            .subscribe({ result: PurchaseResult ->
                Logger.info()
                // A successful purchase opens the purchased issue right away.
                IssueDownloadService.forIssue(result.issueIdentifier).open()
            },
                { e: Throwable? ->
                    Logger.warn()
                    // Only backend validation failures are shown to the user; other errors,
                    // including cancellations, are only logged.
                    if (e is PurchaseValidationException){
                        SnackBarHelper.showSnackBar(context.getString(R.string.snackbar_backend_error))
                    }
                })
    }


    override fun onStart(owner: LifecycleOwner) {
        // Runs on every start, so purchases left unfinished earlier are retried each time the
        // owner becomes visible; the subscription is bound to the owner's lifecycle and disposed
        // automatically.
        val outstandingPurchases = BillingManager.getInstance().processOutstandingPurchases()
        outstandingPurchases.to(AutoDispose.autoDisposable<Any>(AndroidLifecycleScopeProvider.from(lifecycleOwner)))
            .subscribe({ Logger.info() }) { e: Throwable? ->
                Logger.warn()
            }
    }

    override fun onStop(owner: LifecycleOwner) {}

    override fun setDialogIsOpen(isOpen: Boolean) {
    }

    /**
     * Returns true for every ACTION_VIEW intent, even one with no data, no path or an unknown
     * path, so such intents are treated as handled; any other action returns false. For example, a
     * redirect ending in "login" with code=abc passes "abc" and the possibly null state to the
     * current authority.
     */
    fun handleLogin(intent: Intent): Boolean {
        if (Intent.ACTION_VIEW == intent.action) {
            val data = intent.data ?: return true
            val path = data.lastPathSegment ?: return true

            if (path == "login" || path == ApplicationVariantConfiguration.authRedirectLoginPathSuffix) {
                val authCode = data.getQueryParameter("code")
                val state = data.getQueryParameter("state")
                // A missing or empty code counts as a failed login.
                if (authCode == null || authCode.isEmpty()) {
                    SnackBarHelper.showSnackBar(context.getString(R.string.login_failed_general))
                } else {
                    val authority = AuthorityFactory.getAuthority()
                    authority.handleLoginCodeFromRedirect(authCode, state)
                }
            } else if (path == ApplicationVariantConfiguration.authRedirectLogoutPathSuffix) {
                val authority = AuthorityFactory.getAuthority()
                authority.handleLogoutSuccessFromRedirect()
            } else if (path == "logout_error" || path == ApplicationVariantConfiguration.authRedirectLogoutErrorPathSuffix) {
                SnackBarHelper.showSnackBar(context.getString(R.string.logout_failed_general))
            }

            return true
        }
        return false
    }

    companion object {
        /**
         * These keys identify the two launchers in the registry, so they must stay distinct from
         * other keys registered there.
         */
        const val OAUTH_LOGIN_REGISTER_KEY = "oAuth_login_register_entry"
        const val CUSTOM_AUTH_LOGIN_REGISTER_KEY = "custom_Auth_login_register_entry"
    }
}
