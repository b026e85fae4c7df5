/*
 * Drives StartPageActivity against a local Backend. It covers the bottom tab bar built from the
 * configuration, with its colours and a "More" overflow popup, tab taps, a failed configuration
 * load and its retry, and the first-start instructions. It also covers tab selection from an
 * intent extra, push taps and deep links, and OAuth redirects for sign-in and sign-out. launch()
 * builds and resumes the activity, then runs the main looper until a readiness check holds; by
 * default that check is a non-empty tab menu. tearDown destroys the activity, stops whichever
 * backend is current and clears the stored token.
 */
package se.synenia.media.reader.activity

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import se.synenia.media.reader.R
import se.synenia.media.reader.pushmessages.PushMessageMetadata
import se.synenia.media.reader.screens.startpage.model.TabPage
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryFactory
import standin.Backend
import unnamed.UserPreferences

@RunWith(RobolectricTestRunner::class)
class StartPageActivityTest {
    /**
     * Nullable and mutable so that a test can stop this backend and start a replacement, which
     * tearDown then stops.
     */
    private var backend: Backend? = Backend.start()
    private var controller: ActivityController<StartPageActivity>? = null

    @After fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        backend?.stop()
        RepositoryFactory.obtainRepo().clearContextTokenData() // the stopped backend's token is unknown to the next one
    }

    /**
     * The readiness check has the activity as its receiver, so a test can pass a lambda that calls
     * the view helpers below.
     */
    private fun launch(intent: Intent? = null, loaded: StartPageActivity.() -> Boolean = { tabBar().menu.size() > 0 }): StartPageActivity {
        controller = Robolectric.buildActivity(StartPageActivity::class.java, intent).setup()
        // Throws after idleUntil's default ten seconds if the check never holds.
        return controller!!.get().also { idleUntil { it.loaded() } }
    }

    private fun StartPageActivity.tabBar() = findViewById<BottomNavigationView>(R.id.start_page_tab_bar)
    /**
     * The pager's current item index is used throughout as the page number; for example, Settings
     * is page 5.
     */
    private fun StartPageActivity.page() = findViewById<ViewPager2>(R.id.start_page_pager).currentItem
    private fun StartPageActivity.message() = findViewById<View>(R.id.start_page_message)
    private fun StartPageActivity.messageText() = findViewById<TextView>(R.id.start_page_message_text).text.toString()
    private fun StartPageActivity.tabTitles() = (0 until tabBar().menu.size()).map { tabBar().menu.getItem(it).title.toString() }

    /**
     * Returns the view itself if it is a ListView; otherwise it searches the children in order,
     * depth-first, and returns the first list found, or null.
     */
    private fun View.listView(): ListView? =
        this as? ListView ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).listView() } }

    @Test fun tabBarShowsTheConfiguredTabsInOrderWithColoursAndTheRestUnderMore() {
        val activity = launch()
        assertEquals(listOf("Home", "Archive", "My content", "Titles", "More"), activity.tabTitles())
        val colors = activity.tabBar().itemTextColor!!
        // The checked state uses the colour from the configuration, while the unchecked state uses
        // the app's default tab colour resource.
        assertEquals(Color.parseColor("#0B5FFF"), colors.getColorForState(intArrayOf(android.R.attr.state_checked), 0))
        assertEquals(activity.getColor(R.color.tab_default_color), colors.getColorForState(intArrayOf(), 0))

        // Int.MIN_VALUE is the id of the "More" item; selecting it opens a popup instead of a
        // page.
        activity.tabBar().selectedItemId = Int.MIN_VALUE
        idleUntil { shadowOf(activity.application).latestPopupWindow?.isShowing == true }
        val list = shadowOf(activity.application).latestPopupWindow.contentView.listView()!!
        assertEquals(listOf("Podcasts", "Settings", "Crossword"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
        // The overflow pages follow the four tabs: Podcasts is page 4, Settings page 5 and
        // Crossword page 6, so position 1 gives page 5.
        list.performItemClick(null, 1, 0)
        idleUntil { activity.page() == 5 }
        assertEquals(Int.MIN_VALUE, activity.tabBar().selectedItemId) // "More" stays checked for its page
    }

    @Test fun tappingATabShowsItsPage() {
        val activity = launch()
        // The ids of the visible tabs match their page indices, so id 2 selects page 2.
        activity.tabBar().selectedItemId = 2
        idleUntil { activity.page() == 2 }
    }

    @Test fun failedConfigurationLoadShowsTheErrorAndRetryLoadsIt() {
        // With the backend down and no stored configuration to fall back on, the load has to fail.
        backend!!.stop()
        GlobalContext.get().get<UserPreferences>().clearStoredAppConfig() // no configuration from an earlier start
        val activity = launch { findViewById<View>(R.id.start_page_error).isShown }
        assertEquals("Check your internet connection and try again", activity.findViewById<TextView>(R.id.start_page_error_text).text.toString())
        // A new backend must be running before retry is tapped, otherwise the retry would fail
        // again.
        backend = Backend.start()
        activity.findViewById<View>(R.id.start_page_retry).performClick()
        idleUntil { activity.tabBar().menu.size() > 0 }
        assertFalse(activity.findViewById<View>(R.id.start_page_error).isShown)
    }

    @Test fun firstStartShowsTheInstructions() {
        // A fresh install has not yet dismissed the instructions, so the message view is what
        // shows the activity is ready.
        val activity = launch { message().isShown }
        assertEquals(activity.getString(R.string.start_page_instructions), activity.messageText())
        activity.findViewById<View>(R.id.start_page_message_button).performClick()
        idleUntil { !activity.message().isShown }
    }

    @Test fun openTabExtraAndPushTapsSelectTheirTab() {
        // Podcasts is an overflow page, so page 4 opens with "More" checked.
        val activity = launch(Intent().putExtra("arg_open_tab", TabPage.TabPageType.PODCASTS))
        idleUntil { activity.page() == 4 }
        assertEquals(Int.MIN_VALUE, activity.tabBar().selectedItemId)

        val push = PushMessageMetadata("uid-1", "2024-03-05T08:00:00Z", "News", "Read it", null)
        // A push tap with no link opens the first page.
        controller!!.newIntent(Intent().putExtra("push_intent", true).putExtra("push_message_metadata", push))
        idleUntil { activity.page() == 0 }

        // A crossword base URI is derived from the backend's address; a push whose
        // customTabBaseUri is that base, with a link beneath it, opens the Crossword page, 6.
        val crossword = Uri.parse(backend!!.url.replace("/api/", "/web/crossword"))
        controller!!.newIntent(Intent(Intent.ACTION_VIEW, crossword.buildUpon().appendPath("today").build())
            .putExtra("push_intent", true).putExtra("push_message_metadata", push.copy(customTabBaseUri = crossword)))
        idleUntil { activity.page() == 6 }
    }

    @Test fun deepLinkToATabSelectsIt() {
        // A deep link to the settings path opens the same page, 5, as the Settings entry under
        // "More".
        val activity = launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://reader.example/settings")))
        idleUntil { activity.page() == 5 }
    }

    @Test fun oAuthRedirectsLogInWithCodeAndStateLogOutOrTellOfTheFailure() {
        val activity = launch()
        val redirect = "com.acme.lakeside.lg://auth/oauth2-authorization-code/"
        // Delivers the redirect and runs the looper for a second, so the assertions that follow
        // can be checked without waiting.
        fun open(uri: String) {
            controller!!.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        fun snackbar() = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

        // The stand-in's sign-in page sends the user back with a code that the backend exchanges.
        val signInPage = URL(backend!!.url.replace("/api/", "/oauth/authorize?state=xyz&redirect_uri=") +
            URLEncoder.encode(redirect + "login-with-code", "UTF-8")).openConnection() as HttpURLConnection
        // The redirect is not followed, so the Location header, the app's redirect URI carrying a
        // code and the state, can be opened as an intent.
        signInPage.instanceFollowRedirects = false
        open(signInPage.getHeaderField("Location"))
        idleUntil { RepositoryFactory.obtainRepo().observeUserInfo().test().values().lastOrNull()?.isLoggedIn == true }
        assertNotNull(Preferences.getPrenlyToken())
        open(redirect + "logout")
        // The logout redirect clears the stored token.
        assertNull(Preferences.getPrenlyToken())

        // The backend rejects an unknown code, so the login fails and no token is stored.
        open(redirect + "login-with-code?code=unknown&state=xyz")
        idleUntil { snackbar() == "Login failed" }
        assertNull(Preferences.getPrenlyToken())
        open(redirect + "logout-error")
        assertEquals("Logout failed", snackbar())
        open(redirect + "login-with-code?state=xyz")
        assertEquals("Login failed", snackbar())
        // None of the redirects moved the pager away from the first page.
        assertEquals(0, activity.page())
    }
}
