/*
 * Exercises LoginPurchaseLifecycleManager inside a Robolectric activity, against a local Backend
 * and the PlayStore billing double. It covers OAuth sign-in through a redirect intent and
 * sign-out, failed redirects, a custom authority screen's result, and purchases that are refused,
 * validated and acknowledged, or rejected by the backend. HostActivity forwards each
 * AuthorizationHostActivity call and each new intent to one manager that observes its lifecycle.
 * Each test builds it through host(), which first blocks on a forced configuration request. Login
 * and logout outcomes collect in a shared list in call order. tearDown destroys the activity,
 * stops the backend, resets the billing double and clears the stored context token, so the next
 * test starts signed out.
 */
package se.synenia.media.reader.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClient.ProductType
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager
import se.synenia.media.reader.billing.BillingManager
import se.synenia.media.reader.billing.exception.BillingResponseException
import se.synenia.media.reader.dialog.AuthorizationHostActivity
import se.synenia.media.reader.net.authorization.AuthorityFactory
import se.synenia.media.reader.net.authorization.BaseAuthority
import se.synenia.media.reader.net.authorization.LoginCallback
import se.synenia.media.reader.net.authorization.LogoutCallback
import se.synenia.media.reader.screens.login.OAuthActivity
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryFactory
import standin.Backend
import standin.PlayStore
import unnamed.BillingProduct

/** A screen that hosts the sign-in and purchase flows through the manager, as the podcast episode screen does. */
class HostActivity : BaseFragmentActivity(), AuthorizationHostActivity {
    /**
     * Created as a field, so the manager already exists when onCreate registers it as an observer;
     * it receives the activity both as host and as the object it starts screens from.
     */
    private val manager = LoginPurchaseLifecycleManager(this, this, activityResultRegistry)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the manager's only registration, so it sees the lifecycle events from creation
        // onwards.
        lifecycle.addObserver(manager)
    }

    override fun startAuthorityActivity(authority: BaseAuthority?, activityClass: Class<out Activity?>?, requestCode: Int, bundle: Bundle?) =
        manager.startAuthorityActivity(authority, activityClass, requestCode, bundle)

    override fun startOAuthActivity(uri: Uri) = manager.startOAuthActivity(uri)
    override fun initiatePurchaseFlow(product: BillingProduct, purchaseArgument: String?, issueIdentifier: IssueIdentifier) =
        manager.initiatePurchaseFlow(product, purchaseArgument, issueIdentifier)
    override fun setDialogIsOpen(isOpen: Boolean) = manager.setDialogIsOpen(isOpen)

    /**
     * Redirects sent through controller.newIntent arrive here, and the manager reads them before
     * the base class handles the intent.
     */
    override fun onNewIntent(intent: Intent) {
        manager.handleLogin(intent)
        super.onNewIntent(intent)
    }
}

@RunWith(RobolectricTestRunner::class)
class LoginPurchaseLifecycleManagerTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a freshly started
     * backend, which tearDown stops.
     */
    private val backend = Backend.start()
    private lateinit var controller: ActivityController<HostActivity>
    /**
     * Entries are appended in call order: a login followed by a logout leaves ["logged in",
     * "logged out"].
     */
    private val outcomes = mutableListOf<String>()
    private val callback = object : LoginCallback, LogoutCallback {
        override fun loginSucceeded() { outcomes += "logged in" }
        override fun loginFailed(reason: BaseAuthority.FailureReason) { outcomes += "login $reason" }
        override fun logoutSucceeded() { outcomes += "logged out" }
        override fun logoutFailed(reason: BaseAuthority.FailureReason) { outcomes += "logout $reason" }
    }

    /**
     * PlayStore is shared static state, so its sales and answersPaid flag must be reset here or
     * they would leak into the next test.
     */
    @After fun tearDown() {
        controller.pause().stop().destroy()
        backend.stop()
        PlayStore.reset()
        RepositoryFactory.obtainRepo().clearContextTokenData()
    }

    private fun host(): HostActivity {
        // blockingFirst waits for the forced configuration fetch before the activity is created,
        // started and resumed.
        AppConfigurationManager.getInstance().requestAppConfiguration(true).blockingFirst()
        controller = Robolectric.buildActivity(HostActivity::class.java).setup()
        return controller.get()
    }

    /**
     * Gives null while no snackbar is on screen, because findViewById then finds no view with that
     * id.
     */
    private fun HostActivity.snackbar() = findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
    /**
     * Subscribes a new test observer on each call and reads the last value it has received; it is
     * false when nothing has been emitted yet.
     */
    private fun loggedIn() = RepositoryFactory.obtainRepo().observeUserInfo().test().values().lastOrNull()?.isLoggedIn == true

    @Test fun oAuthLoginOpensTheSignInPageAndTheRedirectedCodeLogsInThenLogsOut() {
        val host = host()
        AuthorityFactory.getAuthority().login(callback)
        val page = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(OAuthActivity::class.java.name, page.component!!.className)
        assertEquals("com.acme.lakeside.lg://auth/oauth2-authorization-code/login-with-code", page.data!!.getQueryParameter("redirect_uri"))
        // Returning RESULT_OK from the sign-in page reports nothing by itself: outcomes must still
        // hold only "logged in" after the redirect below.
        shadowOf(host).receiveResult(page, Activity.RESULT_OK, null)

        // The browser: the stand-in's sign-in page sends the user back with a code.
        val signIn = URL(page.data.toString()).openConnection() as HttpURLConnection
        // The redirect is not followed, so the Location header, which is the app's redirect URI
        // carrying a code, can be read and delivered as a view intent.
        signIn.instanceFollowRedirects = false
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(signIn.getHeaderField("Location"))))
        // Waits for both the callback and the repository's user info, since either may be updated
        // before the other.
        idleUntil { outcomes == listOf("logged in") && loggedIn() }

        AuthorityFactory.getAuthority().logout(callback)
        idleUntil { outcomes.last() == "logged out" }
        // Logging out must also clear the stored token.
        assertNull(Preferences.getPrenlyToken())
    }

    @Test fun redirectWithoutCodeOrNoBrowserShowsTheFailure() {
        val host = host()
        // A redirect with a state but no code fails before any login was started, so it shows a
        // snackbar but reaches no callback.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("com.acme.lakeside.lg://auth/oauth2-authorization-code/login-with-code?state=x")))
        idleUntil { host.snackbar() == "Login failed" }

        AuthorityFactory.getAuthority().login(callback)
        val page = shadowOf(host).nextStartedActivityForResult.intent
        // A cancelled result carrying this error code must turn into the no-browser message below
        // and an ERROR failure for the callback.
        shadowOf(host).receiveResult(page, Activity.RESULT_CANCELED, Intent().putExtra("error_code", 101))
        System.gc() // the second snackbar waits for the first to go, and must outlive a collection meanwhile
        idleUntil { host.snackbar() == "Login failed: no browser is installed" }
        // Only the second attempt went through the callback, so exactly one failure is recorded.
        assertEquals(listOf("login ERROR"), outcomes)
    }

    @Test fun customAuthorityScreenResultRefreshesTheUser() {
        val host = host()
        host.startAuthorityActivity(AuthorityFactory.getAuthority(), ShellActivity::class.java, 3, Bundle())
        val screen = shadowOf(host).nextStartedActivityForResult.intent
        assertEquals(ShellActivity::class.java.name, screen.component!!.className)
        // The authority's screen signs the user in with the backend; the app fetches the user on success only.
        assertTrue(RepositoryFactory.obtainRepo().authenticate("reader@example.com", "secret", false).indicatesSuccess())
        // Subscribed before any result arrives, so its first value is the current user; every
        // later value is a refresh.
        val users = RepositoryFactory.obtainRepo().observeUserInfo().test()
        shadowOf(host).receiveResult(screen, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // One value means the cancelled result triggered no refresh.
        assertEquals(1, users.values().size)
        host.startAuthorityActivity(AuthorityFactory.getAuthority(), ShellActivity::class.java, 3, Bundle())
        shadowOf(host).receiveResult(shadowOf(host).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        // The OK result adds a second value, which is logged in because authenticate succeeded
        // above.
        idleUntil { users.values().size == 2 && users.values().last().isLoggedIn }
    }

    /**
     * The issue that every purchase test buys and expects to be opened.
     */
    private val issue = IssueIdentifier(2, "weekend-2024-05-11")

    @Test fun unpaidPurchaseOpensNothing() {
        val host = host()
        var answer: Throwable? = null
        // answersPaid is false after reset, so the billing double answers the flow as cancelled by
        // the user.
        BillingManager.getInstance().initiatePurchaseFlow(host, issue, BillingProduct("weekend_issue", ProductType.INAPP), null).subscribe({}, { answer = it })
        idleUntil { answer != null }
        assertEquals(BillingResponseCode.USER_CANCELED, (answer as BillingResponseException).responseCode)
        // The same refusal through the manager must start no download service, show no snackbar
        // and record no sale.
        host.initiatePurchaseFlow(BillingProduct("weekend_issue", ProductType.INAPP), null, issue)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(shadowOf(host.application).nextStartedService)
        assertNull(host.snackbar())
        assertTrue(PlayStore.sales.isEmpty())
    }

    @Test fun paidPurchaseIsValidatedAcknowledgedAndOpensTheIssue() {
        val host = host()
        // Makes the billing double complete the purchase and record a sale.
        PlayStore.answersPaid = true
        host.initiatePurchaseFlow(BillingProduct("daily_courier_month", ProductType.SUBS), null, issue)
        // peekNextStartedService leaves the service in the queue, so nextStartedService below
        // still returns it.
        idleUntil { shadowOf(host.application).peekNextStartedService() != null }
        assertTrue(PlayStore.sales.single().acknowledged)
        val opened = shadowOf(host.application).nextStartedService
        assertEquals(IssueDownloadService.ACTION_OPEN, opened.action)
        assertEquals(issue, opened.getParcelableExtra<IssueIdentifier>(IssueDownloadService.EXTRA_ISSUE_IDENTIFIER))
    }

    @Test fun purchaseTheBackendRejectsShowsTheBackendError() {
        val host = host()
        PlayStore.answersPaid = true
        // A product the backend does not know: the sale is recorded, but validation fails and the
        // sale is never acknowledged.
        host.initiatePurchaseFlow(BillingProduct("no_such_product", ProductType.INAPP), null, issue)
        idleUntil { host.snackbar() == "Something went wrong on the server, please try again later" }
        assertFalse(PlayStore.sales.single().acknowledged)
        assertNull(shadowOf(host.application).nextStartedService)
    }

    @Test fun outstandingPurchaseIsValidatedOnStart() {
        // The sale exists before the activity is created, so only the start itself can lead to its
        // validation and acknowledgement.
        PlayStore.sales.add(PlayStore.Sale("token-1", "weekend_issue", ProductType.INAPP, "se.synenia.media.reader"))
        host()
        idleUntil { PlayStore.sales.single().acknowledged }
    }
}
