/*
 * Hosts the start page: a ViewPager2 with swiping turned off holds one page per tab, and
 * StartPageTabsController keeps the bottom navigation bar in step with it. In onCreate the view
 * model's streams are subscribed through StartPageCallback objects, each given this activity and a
 * number. The companion's static methods, each with the activity passed in, show the loaded model
 * or an error, open destinations, show the instructions panel, title picker and dialogs, and
 * handle log-in and permission results. The intent goes to viewModel.handleIntent on first
 * creation and on each new intent.
 */
package se.synenia.media.reader.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider
import autodispose2.autoDispose
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import se.synenia.domain.model.HttpError
import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.R
import se.synenia.media.reader.apprating.AppRatingActivity
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.dialog.AuthorizationHostActivity
import se.synenia.media.reader.fragment.WebFragment
import se.synenia.media.reader.net.authorization.AuthorityFactory
import se.synenia.media.reader.net.authorization.BaseAuthority
import se.synenia.media.reader.net.authorization.OAuthAuthority
import se.synenia.media.reader.screens.login.OAuthActivity
import se.synenia.media.reader.screens.startpage.ReselectableTab
import se.synenia.media.reader.screens.startpage.StartPageDestination
import se.synenia.media.reader.screens.startpage.StartPageModel
import se.synenia.media.reader.screens.startpage.StartPageTabsController
import se.synenia.media.reader.screens.startpage.StartPageViewModel
import se.synenia.media.reader.screens.startpage.adapter.StartPageAdapter
import se.synenia.media.reader.screens.startpage.effects.ShowFavoritesEffect
import se.synenia.media.reader.screens.startpage.model.TabPage
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.SnackBarHelper
import se.synenia.media.reader.replica.ReplicaNavigationHelper
import timber.log.Timber
import unnamed.BillingProduct
import unnamed.StartPageCallback

/**
 * The launcher: the tab bar of the app configuration with one page per tab. It routes the intents
 * it is started with (deep links, push taps, log-in redirects) through its view model.
 */
class StartPageActivity : BaseFragmentActivity(R.layout.activity_start_page), AppRatingActivity, AuthorizationHostActivity {

    private val viewModel: StartPageViewModel by viewModel()
    private val titleManager: TitleManager by inject()

    private lateinit var tabsController: StartPageTabsController
    private lateinit var pager: ViewPager2
    private lateinit var pagerAdapter: StartPageAdapter

    private val notificationsToggledCallback = StartPageCallback(this, 1)
    /**
     * registerForActivityResult has to run before the activity is started, which is why the
     * launchers are fields. Each launcher hands its result to a StartPageCallback created just
     * before it.
     */
    private val notificationsPermission = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        notificationsToggledCallback.onActivityResult(it)
    }
    private val loginCallback = StartPageCallback(this, 0)
    private val oAuthLogin = registerForActivityResult(OAuthActivity.LoginContract()) { loginCallback.onActivityResult(it) }
    /**
     * This manager receives the activity's result registry and is added as a lifecycle observer in
     * onCreate. The authority, purchase and dialog overrides below simply forward to it.
     */
    private val loginLifecycleManager = LoginPurchaseLifecycleManager(this, this, activityResultRegistry)

    /**
     * The OAuth log-in result returns through oAuthLogin to loginCallback.
     */
    override fun startOAuthActivity(uri: Uri) = oAuthLogin.launch(uri)

    override fun startAuthorityActivity(authority: BaseAuthority?, activityClass: Class<out Activity>?, requestCode: Int, extras: Bundle?) =
        loginLifecycleManager.startAuthorityActivity(authority, activityClass, requestCode, extras)

    override fun initiatePurchaseFlow(product: BillingProduct, purchaseArgument: String?, issueIdentifier: IssueIdentifier) =
        loginLifecycleManager.initiatePurchaseFlow(product, purchaseArgument, issueIdentifier)

    override fun setDialogIsOpen(isOpen: Boolean) = loginLifecycleManager.setDialogIsOpen(isOpen)

    override fun onCreate(pSavedState: Bundle?) {
        super.onCreate(pSavedState)
        lifecycle.addObserver(loginLifecycleManager)
        pager = findViewById(R.id.start_page_pager)
        // With swiping off, the page changes only through selectTab, which keeps the pager and the
        // tab bar's checked item together.
        pager.isUserInputEnabled = false
        pagerAdapter = StartPageAdapter(this)
        pager.adapter = pagerAdapter
        // The error panel is hidden first, and then the view model is asked to load again.
        findViewById<View>(R.id.start_page_retry).setOnClickListener {
            findViewById<View>(R.id.start_page_error).visibility = View.GONE
            viewModel.retryClicked()
        }
        // The first lambda selects a tab by index. The second finds the fragment of a tab tapped
        // again by the tag "f" followed by the adapter's item id, and calls onReselected if that
        // fragment is a ReselectableTab.
        tabsController = StartPageTabsController(
            this,
            findViewById<BottomNavigationView>(R.id.start_page_tab_bar),
            { tabId -> selectTab(tabId) },
            { tabId -> (supportFragmentManager.findFragmentByTag("f${pagerAdapter.getItemId(tabId)}") as? ReselectableTab)?.onReselected() }
        )

        // The subscriptions start in onCreate, so AutoDispose disposes them on the matching event,
        // onDestroy.
        val scope = AndroidLifecycleScopeProvider.from(this)
        viewModel.openSelectedTitlePickerFlow.autoDispose(scope).subscribe(StartPageCallback(this, 0))
        viewModel.removeInstructionsPageFlow.autoDispose(scope).subscribe(StartPageCallback(this, 1))
        viewModel.openShowInstructionsFlow.autoDispose(scope).subscribe(StartPageCallback(this, 2))
        viewModel.showTransferFavoritesViewStream.autoDispose(scope).subscribe(StartPageCallback(this, 3))
        viewModel.displayConsentIntroFlow.autoDispose(scope).subscribe(StartPageCallback(this, 4))
        viewModel.appConfigData.autoDispose(scope).subscribe(StartPageCallback(this, 5))
        viewModel.consumeStartPageDestination().autoDispose(scope).subscribe(StartPageCallback(this, 6))

        viewModel.pageLoad()
        viewModel.registerDeviceAndPushNotification()
        // A saved state means the activity is being recreated and the intent was already handled,
        // so it is not routed a second time.
        if (pSavedState == null) viewModel.handleIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes later reads of intent return this new one rather than the launch intent.
        setIntent(intent)
        viewModel.handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        viewModel.onViewResume()
    }

    /** Shows the podcasts tab, when the configuration has one. */
    fun openPodcastBrowser() {
        // indexOfFirst gives -1 when no tab is of type PODCASTS, and in that case nothing changes.
        val index = pagerAdapter.tabPages.indexOfFirst { it.type == TabPage.TabPageType.PODCASTS }
        if (index >= 0) selectTab(index)
    }

    private fun selectTab(index: Int) {
        // An index outside the current tab list is ignored, so an empty list or a stale
        // destination cannot move the pager.
        if (index !in pagerAdapter.tabPages.indices) return
        // Passing false switches pages without a smooth scroll; the bar's checked item is then set
        // to match.
        pager.setCurrentItem(index, false)
        tabsController.checkMenuItem(index)
    }

    /** A panel over the pages (and over a load error) shows the instructions or the title picker. */
    private fun showMessage(text: CharSequence, buttonText: Int, onClick: () -> Unit) {
        findViewById<TextView>(R.id.start_page_message_text).text = text
        findViewById<Button>(R.id.start_page_message_button).apply {
            setText(buttonText)
            // The panel is hidden before onClick runs, so an onClick that shows a new message is
            // not hidden afterwards.
            setOnClickListener { hideMessage(); onClick() }
        }
        findViewById<View>(R.id.start_page_message).visibility = View.VISIBLE
    }

    private fun hideMessage() {
        findViewById<View>(R.id.start_page_message).visibility = View.GONE
    }

    private fun showModel(model: StartPageModel) {
        when (model) {
            is StartPageModel.Success -> {
                findViewById<View>(R.id.start_page_error).visibility = View.GONE
                val tabPages = model.tabPagesModel.tabPages
                // The current page is kept if it still exists in the new list; otherwise tab 0 is
                // used. For example, being on tab 3 when a list of 2 tabs arrives selects tab 0.
                val current = pager.currentItem.takeIf { it in tabPages.indices } ?: 0
                tabsController.setupTabBar(model.tabPagesModel)
                pagerAdapter.tabPages = tabPages
                // With no tabs, nothing is selected, since selectTab would reject index 0 anyway.
                if (tabPages.isNotEmpty()) selectTab(current)
            }
            is StartPageModel.Error -> {
                Timber.w(model.throwable, "The app configuration could not be loaded")
                // Only an unreachable server gets the retry hint; every other error shows the
                // general message.
                val text = if (model.throwable is HttpError.ServerUnreachableError) {
                    getString(R.string.connection_error_instructions_retry)
                } else {
                    getString(R.string.an_error_occurred)
                }
                findViewById<TextView>(R.id.start_page_error_text).text = text
                findViewById<View>(R.id.start_page_error).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Tab and custom-tab destinations go through selectTab, and screens are only logged. A replica
     * destination opens the issue at a page number taken from its spread, or -1 when spreadIndex
     * is out of range; for example, spreadIndex 2 in an issue with 2 spreads gives -1.
     */
    private fun showDestination(destination: StartPageDestination) {
        when (destination) {
            is StartPageDestination.Tab -> selectTab(destination.index)
            // The custom tab's page opens the URI.
            is StartPageDestination.CustomTab -> {
                // The tab is selected first so that the pager creates its page, and
                // loadInCustomTab waits until that page exists.
                selectTab(destination.index)
                destination.uri?.let { loadInCustomTab(destination.index, it.toString()) }
            }
            // The page of the spread the destination names: its right page for page index 1.
            is StartPageDestination.Replica -> ReplicaNavigationHelper.openIssue(
                destination.identifier, destination.issue, -1,
                destination.issue.replicaSpreads.getOrNull(destination.spreadIndex)
                    ?.let { if (destination.pageIndex == 1) it.lastPageNumber else it.firstPageNumber } ?: -1,
                null, destination.replicaSubDestination, this
            )
            is StartPageDestination.Screen -> Timber.i("No screen for %s yet", destination)
            else -> {}
        }
    }

    /**
     * Finds a tab's fragment by the tag "f" followed by the TabPage's hashCode as a Long. It gives
     * null when the index is out of range or the page has not been created yet.
     */
    private fun page(index: Int) = pagerAdapter.tabPages.getOrNull(index)
        ?.let { supportFragmentManager.findFragmentByTag("f${it.hashCode().toLong()}") }

    /** The tab's page is there once the pager has laid it out; until then the load waits. */
    private fun loadInCustomTab(index: Int, url: String) {
        // Only a CUSTOM tab's page loads URLs; for any other tab, or an index past the list, the
        // URL is dropped. The type is checked again on every retry posted to the pager, so the
        // retries stop once this index is no longer a custom tab.
        if (pagerAdapter.tabPages.getOrNull(index)?.type != TabPage.TabPageType.CUSTOM) return
        (page(index) as? WebFragment)?.loadUrl(url) ?: pager.post { loadInCustomTab(index, url) }
    }

    /** Back goes back in the history of a web page first. */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // goBack returning true means the web page used the back press. A missing page, a page
        // that is not a WebFragment, or a page with no history falls through to the default
        // behaviour.
        if ((page(pager.currentItem) as? WebFragment)?.goBack() != true) super.onBackPressed()
    }

    private fun showInstructions() {
        showMessage(getString(R.string.start_page_instructions), R.string.start_page_instructions_done) {
            // The notifications permission is requested when the instructions are dismissed, and
            // the answer goes to notificationsToggledCallback.
            notificationsPermission.launch(Manifest.permission.POST_NOTIFICATIONS)
            viewModel.removeInstructionsPage()
        }
    }

    /** Lists the titles; the one chosen becomes the user's title. Closing keeps none chosen. */
    private fun showTitlePicker() {
        // Only the first emitted list of titles is used, and the dialog is built on the main
        // thread. Because which indexes into that same list, the id that is set belongs to the
        // name that was tapped.
        titleManager.observeTitles().firstElement().observeOn(AndroidSchedulers.mainThread())
            .autoDispose(AndroidLifecycleScopeProvider.from(this)).subscribe { titles ->
                AlertDialog.Builder(this)
                    .setTitle(R.string.start_page_title_picker)
                    .setItems(titles.map { it.name }.toTypedArray()) { _, which -> titleManager.setUserTitle(titles[which].id) }
                    .setNegativeButton(R.string.action_close, null)
                    .show()
            }
    }

    private fun showTransferFavorites(effect: ShowFavoritesEffect) {
        // The number of new favorites chooses the plural form and fills in the message. Only the
        // positive button transfers; the other button just closes the dialog.
        AlertDialog.Builder(this)
            .setTitle(R.string.transfer_favorites_title)
            .setMessage(resources.getQuantityString(R.plurals.transfer_favorites_message, effect.newFavorites.size, effect.newFavorites.size))
            .setPositiveButton(R.string.transfer_favorites_transfer) { _, _ -> viewModel.transferTitles() }
            .setNegativeButton(R.string.transfer_favorites_not_now, null)
            .show()
    }

    companion object {
        @JvmStatic
        fun onResumeTitlePicker(activity: StartPageActivity, value: Any) = activity.showTitlePicker()

        @JvmStatic
        fun removeInstructionsFragmentFromActivity(activity: StartPageActivity, showTitlePicker: Boolean) {
            activity.hideMessage()
            if (showTitlePicker) activity.showTitlePicker()
        }

        @JvmStatic
        fun onResumeShowInstructions(activity: StartPageActivity, value: Any) = activity.showInstructions()

        @JvmStatic
        fun showTransferFavoritesEffect(activity: StartPageActivity, effect: ShowFavoritesEffect) =
            activity.showTransferFavorites(effect)

        @JvmStatic
        fun handleConsentIntentResult(activity: StartPageActivity, show: Boolean) {
            // The consent settings dialog appears only for true; false does nothing.
            if (show) ConsentManagementModuleHolder.displayCmpSettingsDialog(activity)
        }

        @JvmStatic
        fun handleStartPageModel(activity: StartPageActivity, model: StartPageModel) = activity.showModel(model)

        @JvmStatic
        fun onResumeDestination(activity: StartPageActivity, destination: StartPageDestination) =
            activity.showDestination(destination)

        @JvmStatic
        fun handleLoginResult(activity: StartPageActivity, result: OAuthActivity.LoginResult) {
            // Only an error result gets a response: a snackbar, and, when the current authority is
            // an OAuthAuthority, a report of the failure to it. A success does nothing here.
            if (result is OAuthActivity.LoginResult.Error) {
                SnackBarHelper.showSnackBar(activity.getString(R.string.login_failed_general))
                (AuthorityFactory.getAuthority() as? OAuthAuthority)?.loginActivityError()
            }
        }

        @JvmStatic
        fun onNotificationsToggled(activity: StartPageActivity, granted: Boolean) {
            // The user's choice is stored first, and then device and push registration runs again.
            Preferences.setNotificationsActivatedByUser(granted)
            activity.viewModel.registerDeviceAndPushNotification()
        }
    }
}
