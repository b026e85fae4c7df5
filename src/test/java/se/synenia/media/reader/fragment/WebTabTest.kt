/*
 * Opens StartPageActivity on its custom web tab and checks the WebFragment's WebView through
 * Robolectric shadows: the loaded URL and header, the top bar's look, back navigation through the
 * page history, reloading the start page on reattach and on reselect, loads that queue behind a
 * push link, and intent links. Robolectric's WebView loads nothing, so engineShows replays the
 * history entry and client callbacks a real engine would produce. Each test instance starts its
 * own Backend, stopped in tearDown together with the activity.
 */
package se.synenia.media.reader.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.StartPageActivity
import se.synenia.media.reader.activity.idleUntil
import se.synenia.media.reader.pushmessages.PushMessageMetadata
import se.synenia.media.reader.screens.startpage.model.TabPage
import se.synenia.media.reader.utils.RepositoryFactory
import standin.Backend

@RunWith(RobolectricTestRunner::class)
class WebTabTest {
    private val backend = Backend.start()
    private val crossword = backend.url.replace("/api/", "/web/crossword")
    /**
     * Set only by open, and tearDown uses it, so every test must call open first.
     */
    private lateinit var controller: ActivityController<StartPageActivity>

    @After fun tearDown() {
        controller.pause().stop().destroy()
        backend.stop()
        RepositoryFactory.obtainRepo().clearContextTokenData()
    }

    /**
     * The default intent asks for the CUSTOM tab. single() fails the test if there is no
     * WebFragment or more than one.
     */
    private fun open(intent: Intent = Intent().putExtra("arg_open_tab", TabPage.TabPageType.CUSTOM)): WebFragment {
        controller = Robolectric.buildActivity(StartPageActivity::class.java, intent).setup()
        val fragments = controller.get().supportFragmentManager
        idleUntil { fragments.fragments.any { it is WebFragment && it.isResumed } }
        return fragments.fragments.filterIsInstance<WebFragment>().single()
    }

    private val WebFragment.webView get() = requireView().findViewById<WebView>(R.id.webView)

    /** What the WebView engine does when it opens a page: history entry, page started and finished. */
    private fun WebView.engineShows(url: String) {
        // The history entry goes in before the callbacks, so the fragment sees the new page in the
        // history when it handles them; idling the main looper then runs whatever they posted.
        shadowOf(this).pushEntryToHistory(url)
        shadowOf(this).webViewClient.onPageStarted(this, url, null)
        shadowOf(this).webViewClient.onPageFinished(this, url)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * A depth-first search that returns the first ListView found in this view's tree, or null if
     * there is none.
     */
    private fun View.listView(): ListView? =
        this as? ListView ?: (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).listView() } }

    @Test fun webTabShowsItsPageWithHeadersTopBarAndBackArrowAndBackGoesBack() {
        val page = open()
        val web = shadowOf(page.webView)
        assertEquals(crossword, web.lastLoadedUrl)
        assertEquals(mapOf("X-Reader-App" to "1"), web.lastAdditionalHttpHeaders)
        // The start page is loaded only after the WebView cache has been cleared.
        assertTrue(web.wasClearCacheCalled())
        val topBar = page.requireView().findViewById<Toolbar>(R.id.topBar)
        assertTrue(topBar.isShown)
        assertEquals("Crossword", page.requireView().findViewById<TextView>(R.id.titleLabel).text.toString())
        assertEquals(0xFF0B5FFF.toInt(), (topBar.background as ColorDrawable).color) // the configuration's top bar colours
        assertEquals(Color.WHITE, page.requireView().findViewById<TextView>(R.id.titleLabel).currentTextColor)
        page.webView.engineShows(crossword)
        // A single history entry leaves no page to go back to, so no back arrow shows; the second
        // page below brings it.
        assertNull(topBar.navigationIcon)

        page.webView.engineShows("$crossword/hints")
        assertNotNull(topBar.navigationIcon)
        // The first back goes back inside the WebView and leaves the activity open; the second
        // back finishes the activity.
        controller.get().onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(controller.get().isFinishing)
        controller.get().onBackPressed()
        assertTrue(controller.get().isFinishing)
    }

    @Test fun aNewViewOfTheWebTabLoadsItsStartPageAgain() {
        val page = open()
        val fragments = controller.get().supportFragmentManager
        // Detaching and then attaching with commitNow destroys and rebuilds the fragment's view
        // synchronously, so its WebView must load the start page again.
        fragments.beginTransaction().detach(page).commitNow()
        fragments.beginTransaction().attach(page).commitNow()
        idleUntil { page.isResumed }
        assertEquals(crossword, shadowOf(page.webView).lastLoadedUrl)
    }

    @Test fun reselectingTheWebTabGoesBackToItsStartPage() {
        val page = open()
        page.webView.engineShows(crossword)
        page.webView.engineShows("$crossword/hints")

        controller.get().findViewById<BottomNavigationView>(R.id.start_page_tab_bar).selectedItemId = Int.MIN_VALUE
        // Reselecting the tab opens a popup list; the test waits until it is showing and clicks
        // the list's item at position 2.
        idleUntil { shadowOf(controller.get().application).latestPopupWindow?.isShowing == true }
        val popup = shadowOf(controller.get().application).latestPopupWindow
        popup.contentView.listView()!!.performItemClick(null, 2, 0)

        val web = shadowOf(page.webView)
        assertEquals(crossword, web.lastLoadedUrl)
        assertEquals(mapOf("X-Reader-App" to "1"), web.lastAdditionalHttpHeaders)
        // History is not cleared when the start page is requested, only once that page has
        // finished loading.
        assertFalse(web.wasClearHistoryCalled())
        web.webViewClient.onPageFinished(page.webView, crossword)
        assertTrue(web.wasClearHistoryCalled())
    }

    @Test fun pushToTheWebTabLoadsItsLinkAndLoadsWaitForTheRunningOne() {
        val push = PushMessageMetadata("uid-1", "2024-03-05T08:00:00Z", "News", "Read it", Uri.parse(crossword))
        val page = open(Intent(Intent.ACTION_VIEW, Uri.parse("$crossword/today"))
            .putExtra("push_intent", true).putExtra("push_message_metadata", push))
        val web = shadowOf(page.webView)
        // The push intent's data URL, not the start page, is what the tab loads.
        idleUntil { web.lastLoadedUrl == "$crossword/today" }

        page.loadUrl("$crossword/archive")
        // A load requested while another page is still loading waits, and runs only once that page
        // finishes.
        assertEquals("$crossword/today", web.lastLoadedUrl)
        page.webView.engineShows("$crossword/today")
        assertEquals("$crossword/archive", web.lastLoadedUrl)
    }

    @Test fun intentLinksInThePageOpenOutsideAndWebLinksStay() {
        val page = open()
        val client = shadowOf(page.webView).webViewClient
        val link = "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;end"
        // An intent: link is handled outside the WebView by starting an activity for the package
        // named in the link. A web link returns false, so the WebView loads it itself.
        assertTrue(client.shouldOverrideUrlLoading(page.webView, link))
        assertEquals("com.example.scanner", shadowOf(controller.get()).nextStartedActivity.`package`)
        assertFalse(client.shouldOverrideUrlLoading(page.webView, "$crossword/hints"))
    }
}
