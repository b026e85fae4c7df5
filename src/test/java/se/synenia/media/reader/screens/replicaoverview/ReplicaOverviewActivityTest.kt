/*
 * Robolectric tests of the replica overview, the list of an issue's spreads and ad pages and of
 * its inserts, run against a fresh local backend per test. open first loads the app configuration,
 * title 1's interstitial ads and the titles the screen needs, then builds the activity and waits
 * for at least three rows. rows turns each laid-out list child into the text a user sees, joined
 * by spaces, with " *" added when anything in the row is selected. Tests compare these strings,
 * click views inside rows and read the result the activity sets, through result, when it finishes.
 * Error cases are read from the snackbar text.
 */
package se.synenia.media.reader.screens.replicaoverview

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URI
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.IssueInfo
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.idleUntil
import se.synenia.media.reader.ads.AdsManager
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.utils.RepositoryFactory
import standin.Backend
import unnamed.ApiRepository
import unnamed.RepositoryHolder

/**
 * The tall screen keeps every row laid out at once. rows and row rely on this because they read
 * RecyclerView children, not adapter positions.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2000dp")
class ReplicaOverviewActivityTest {
    private val backend = Backend.start()
    private var controller: ActivityController<ReplicaOverviewActivity>? = null
    /**
     * courier is title 1's issue of 4 March.
     */
    private val courier = IssueIdentifier(1, "dc-2024-03-04") // inserts: the magazine (paid, title 2), then courier 5 March (paid, title 1)
    /**
     * This is the issue that IssueInfoCache names "Daily Courier 5 March", the second courier
     * insert.
     */
    private val tuesday = IssueIdentifier(1, "dc-2024-03-05")

    @Before fun freshRepository() {
        // Clearing both static instances before each test keeps state from an earlier test in the
        // same process out of this one.
        RepositoryHolder.instance = null
        ApiRepository.instance = null
    }

    @After fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        backend.stop()
        RepositoryFactory.obtainRepo().clearContextTokenData()
    }

    /**
     * Opens the overview as the reader does: the titles are loaded as the app loads them at start, and
     * the ads of title 1 as the reader loads them for its issue.
     */
    private fun open(intent: (android.content.Context) -> Intent): ReplicaOverviewActivity {
        // The order follows the reader: configuration first, then title 1's interstitial ads.
        // blockingSubscribe holds the test until those ads are fetched, so the ad rows can be
        // built.
        RepositoryFactory.obtainRepo().requestAppConfiguration(true)
        KoinJavaComponent.get<AdsManager>(AdsManager::class.java).interstitialAds(1).blockingSubscribe()
        var titles = false
        // The callback only sets a flag, and idleUntil pumps the main looper until it has run.
        TitleCache.update(true) { _, _ -> titles = true }
        idleUntil { titles }
        controller = Robolectric.buildActivity(ReplicaOverviewActivity::class.java, intent(ApplicationProvider.getApplicationContext())).setup()
        // Three rows is the least any test needs before it starts. Tests that need more rows wait
        // again themselves.
        return controller!!.get().also { activity -> idleUntil { activity.rows().size >= 3 } }
    }

    private fun logIn() = assertTrue(RepositoryFactory.obtainRepo().authenticate("reader@example.com", "secret", false).indicatesSuccess())

    /**
     * Depth-first and visible views only: a view that is not VISIBLE hides every TextView below
     * it. For example, a header with "Daily Courier", "1" and a visible "Hide pages" button reads
     * "Daily Courier 1 Hide pages".
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * A row counts as marked when the row itself or any descendant is selected, whatever its
     * visibility.
     */
    private fun selected(view: View): Boolean = view.isSelected || (view is ViewGroup && (0 until view.childCount).any { selected(view.getChildAt(it)) })

    private fun ReplicaOverviewActivity.list() = findViewById<RecyclerView>(R.id.replica_overview_list)

    /** Each row as a user reads it; a marked row ends with " *". */
    private fun ReplicaOverviewActivity.rows(): List<String> = list().let { list ->
        (0 until list.childCount).map { list.getChildAt(it) }.map { texts(it).joinToString(" ") + if (selected(it)) " *" else "" }
    }

    /**
     * The index is the on-screen child position, which matches the row order of rows().
     */
    private fun ReplicaOverviewActivity.row(index: Int): View = list().getChildAt(index)

    /**
     * Reads Material's snackbar text view. The result is null while no snackbar is shown.
     */
    private fun ReplicaOverviewActivity.snackbar(): String? =
        findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    /**
     * Gives [bookmark name, previous enabled, next enabled], so one list comparison checks the
     * whole bar.
     */
    private fun ReplicaOverviewActivity.bookmarkBar() = listOf(
        findViewById<TextView>(R.id.bookmark_name).text.toString(),
        findViewById<View>(R.id.previous_bookmark).isEnabled,
        findViewById<View>(R.id.next_bookmark).isEnabled,
    )

    private fun ReplicaOverviewActivity.result(): List<Any?> {
        // Absent extras become -1 or null. For example, [RESULT_OK, courier, -1, 2, "ad-dc-1"]
        // means no spread id was sent back.
        val data = shadowOf(this).resultIntent
        return listOf(
            shadowOf(this).resultCode, data.getParcelableExtra<IssueIdentifier>("IssueIdentifier"),
            data.getIntExtra("spreadId", -1), data.getIntExtra("pageId", -1), data.getStringExtra("interstitialAd"),
        )
    }

    @Test fun overviewListsTheIssueAndItsInsertsWithTheCurrentSpreadOrAdMarked() {
        // Spread index 1 is the "2–3" row, so that row is marked. The issue opens expanded and
        // both inserts open collapsed.
        val spread = open { ReplicaOverviewActivity.startActivityIntent(it, null, courier, 1) }
        assertEquals(
            listOf(
                "Daily Courier 1 Hide pages", "2–3 *", "Ad after page 2", "Ad after page 3",
                "Weekend Magazine 1 Show pages", "Daily Courier 1 Show pages",
            ),
            spread.rows(),
        )
        // Opened at an interstitial ad, the mark moves to the ad row instead of the spread. Only
        // the issue's own four rows are compared.
        val ad = open { ReplicaOverviewActivity.startActivityWithInterstitialAd(it, null, courier, "ad-dc-2", 3) }
        assertEquals(listOf("Daily Courier 1 Hide pages", "2–3", "Ad after page 2", "Ad after page 3 *"), ad.rows().take(4))
    }

    @Test fun anInsertOpenedInsideItsIssueIsShownAfterTheIssueAndItsFirstInsert() {
        logIn()
        // courier is the issue and tuesday is the insert opened within it.
        val activity = open { ReplicaOverviewActivity.startActivityIntent(it, courier, tuesday, 0) }
        // The first row becomes the collapsed issue only after further loading, so the comparison
        // waits for it.
        idleUntil { activity.rows().first().startsWith("Daily Courier 1 Show") }
        assertEquals(
            listOf(
                "Daily Courier 1 Show pages", "Weekend Magazine 1 Show pages", "Daily Courier 1 Hide pages *",
                "2–3", "Ad after page 2", "Ad after page 3",
            ),
            activity.rows(),
        )
    }

    @Test fun expandingAnInsertFetchesItAndCollapsingHidesItsPages() {
        logIn()
        val activity = open { ReplicaOverviewActivity.startActivityIntent(it, null, courier, 0) }
        // Row 5 is the collapsed 5 March insert. Expanding it adds its spread row and two ad rows,
        // so the count goes from 6 to 9.
        activity.row(5).findViewById<View>(R.id.show_hide_pages).performClick()
        idleUntil { activity.rows().size == 9 }
        assertEquals(listOf("Daily Courier 1 Hide pages", "2–3", "Ad after page 2", "Ad after page 3"), activity.rows().drop(5))
        activity.row(5).findViewById<View>(R.id.show_hide_pages).performClick()
        // Collapsing removes the same three rows again.
        idleUntil { activity.rows().size == 6 }
        assertEquals("Daily Courier 1 Show pages", activity.rows()[5])
    }

    @Test fun bookmarksStepToTheNextAndPreviousIssueAndNameTheHoveredOne() {
        val activity = open { ReplicaOverviewActivity.startActivityIntent(it, null, courier, 0) }
        // The name stays empty until the bookmarks have loaded.
        idleUntil { activity.bookmarkBar()[0] != "" }
        // There are three bookmarks: the issue, the magazine and the courier insert. At the first
        // one, previous is disabled.
        assertEquals(listOf("Daily Courier", false, true), activity.bookmarkBar())
        activity.findViewById<View>(R.id.next_bookmark).performClick()
        idleUntil { activity.bookmarkBar()[0] == "Weekend Magazine" }
        assertEquals(listOf("Weekend Magazine", true, true), activity.bookmarkBar())
        activity.findViewById<View>(R.id.next_bookmark).performClick()
        // At the last bookmark, next is disabled.
        idleUntil { activity.bookmarkBar() == listOf("Daily Courier", true, false) }
        activity.findViewById<View>(R.id.previous_bookmark).performClick()
        idleUntil { activity.bookmarkBar()[0] == "Weekend Magazine" }
    }

    @Test fun tappingAPageOrAnAdOfTheIssueReturnsItToTheReader() {
        val page = open { ReplicaOverviewActivity.startActivityIntent(it, null, courier, 0) }
        // Row 1 is spread "2–3". Its right page sends back spread id 101 and page id 3.
        page.row(1).findViewById<View>(R.id.right_page).performClick()
        idleUntil { page.isFinishing }
        assertEquals(listOf(Activity.RESULT_OK, courier, 101, 3, null), page.result())

        val ad = open { ReplicaOverviewActivity.startActivityIntent(it, null, courier, 0) }
        // Row 2 is "Ad after page 2". Tapping the row sends back page 2 and the ad's id, with no
        // spread id.
        ad.row(2).performClick()
        idleUntil { ad.isFinishing }
        assertEquals(listOf(Activity.RESULT_OK, courier, -1, 2, "ad-dc-1"), ad.result())
    }

    @Test fun tappingAnotherIssueDownloadsItAndMarksItReadFirst() {
        logIn()
        // The issue is put in the cache before the tap, so the read flag can be checked
        // afterwards.
        IssueInfoCache.put(IssueInfo(tuesday, "Daily Courier 5 March", LocalDate(2024, 3, 5)))
        val activity = open { ReplicaOverviewActivity.startActivityIntent(it, null, courier, 0) }
        // The first page image of the collapsed row 5 opens that issue at page 1, with no spread
        // id.
        activity.row(5).findViewById<View>(R.id.first_page_image).performClick()
        idleUntil { activity.isFinishing }
        assertEquals(listOf(Activity.RESULT_OK, tuesday, -1, 1, null), activity.result())
        assertTrue(IssueInfoCache[tuesday]!!.isRead)
    }

    @Test fun failuresShowTheirMessageAndLeaveTheInsertClosed() {
        val activity = open { ReplicaOverviewActivity.startActivityIntent(it, null, courier, 0) }
        // Not logged in, the magazine is refused: a general error.
        activity.row(4).findViewById<View>(R.id.show_hide_pages).performClick()
        // Row 4 is the magazine. Its show/hide button tries to fetch it.
        idleUntil { activity.snackbar() == "An error occurred" }
        assertEquals("Weekend Magazine 1 Show pages", activity.rows()[4])
        // Logged in without its subscription: the server's answer says why.
        logIn()
        activity.row(4).findViewById<View>(R.id.show_hide_pages).performClick()
        idleUntil { activity.snackbar() == "No access to this issue" }
        // The server takes the request and never answers, on a device that reports no connection.
        backend.stop()
        // The backend is stopped first so its port is free. This socket then accepts connections
        // but never answers them, and use closes it once the snackbar has appeared.
        ServerSocket(URI(backend.url).port, 50, InetAddress.getLoopbackAddress()).use {
            activity.row(4).findViewById<View>(R.id.show_hide_pages).performClick()
            // A longer limit is passed here than the other waits use.
            idleUntil(20_000) { activity.snackbar() == "The server is unavailable, please try again later" }
        }
        // After all three failures the magazine row is still collapsed.
        assertEquals("Weekend Magazine 1 Show pages", activity.rows()[4])
        activity.row(4).findViewById<View>(R.id.first_page_image).performClick()
        idleUntil { activity.snackbar() == "The issue could not be opened" }
        // A failed open leaves the overview on screen.
        assertFalse(activity.isFinishing)
    }
}
