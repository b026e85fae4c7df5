/*
 * Drives ReplicaActivity, the page-by-page issue reader, under Robolectric against a Backend
 * started for each test. The tests cover opening it from a deep link, turning pages by tap, key
 * and drag, appending the next issue after the last item, and opening articles and the overview
 * for results. They also cover sharing, event-bus reactions, interstitial ad pages and search-hit
 * boxes. Every activity is created through launch or added to controllers, so that tearDown can
 * take each one down, and the repository token is cleared between tests. Touches are built in
 * screen coordinates and sent through Activity.dispatchTouchEvent, so the reader's own gesture
 * handling receives them. Most checks wait on the page label, such as "2 / 3", because page
 * changes and loads settle asynchronously.
 */
package se.synenia.media.reader.replica.screens

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.snackbar.Snackbar
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import se.synenia.domain.model.Issue
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.archive.ReplicaPageBox
import se.synenia.domain.model.archive.ReplicaPageBoxType
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.ArticleReaderActivity
import se.synenia.media.reader.activity.StartPageActivity
import se.synenia.media.reader.activity.idleUntil
import se.synenia.media.reader.event.IssueProgressUpdateEvent
import se.synenia.media.reader.event.SubscriptionRequiredEvent
import se.synenia.media.reader.event.TrialPeriodExpiredEvent
import se.synenia.media.reader.event.error.CriticalErrorEvent
import se.synenia.media.reader.event.net.RequestFailedEvent
import se.synenia.media.reader.model.IssueProgressRecord
import se.synenia.media.reader.replica.ReplicaNavigationHelper
import se.synenia.media.reader.replica.ReplicaPageView
import se.synenia.media.reader.replica.ReplicaSearchBoxes
import se.synenia.media.reader.screens.replicaoverview.ReplicaOverviewActivity
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.utils.TemplateCache
import se.synenia.tts.TtsService
import standin.Backend

/**
 * The qualifiers fix screen size and density, so the view sizes used by touch positions and the
 * search-hit width check are the same on every run.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
class ReplicaReaderTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Nullable and mutable so shareTheCurrentSpread can stop the backend midway and null it, which
     * keeps tearDown from stopping it a second time.
     */
    private var backend: Backend? = Backend.start()
    /**
     * Each entry is paused, stopped and destroyed in tearDown, so activities from one test do not
     * linger on the event bus or looper for the next.
     */
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    private val issue = IssueIdentifier(1, "dc-2024-03-04")

    @Before fun setUp() {
        // Makes any bind to TtsService fail in this Robolectric application instead of starting
        // the service.
        shadowOf(app).declareComponentUnbindable(ComponentName(app, TtsService::class.java)) // no audio service here
        // The app configuration must be loaded before any reader activity is built, and the
        // assertion stops the test early if the backend did not answer.
        assertTrue(RepositoryFactory.obtainRepo().requestAppConfiguration(false).indicatesSuccess())
    }

    @After fun tearDown() {
        backend?.stop()
        controllers.forEach { it.pause().stop().destroy() }
        RepositoryFactory.obtainRepo().clearContextTokenData() // the stopped backend's token is unknown to the next one
    }

    /**
     * setup() runs the activity through create, start, resume and visible, so views are laid out
     * before the test reads them.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(type, intent).setup().also { controllers += it }.get()

    /**
     * Waits until the pager has at least one item, so callers can read the label and page views
     * right away.
     */
    private fun open(intent: Intent = ReplicaActivity.startActivityIntent(app, issue)): ReplicaActivity =
        launch(ReplicaActivity::class.java, intent).also { activity -> idleUntil { activity.pager().adapter!!.itemCount > 0 } }

    private fun ReplicaActivity.pager() = findViewById<ViewPager2>(R.id.view_pager)
    private fun ReplicaActivity.label() = findViewById<TextView>(R.id.pagenum_label).text.toString()

    /**
     * Depth-first search in child order that skips any subtree with isShown false, so views that
     * are hidden or inside hidden parents are never returned.
     */
    private fun <T : View> View.find(type: Class<T>): T? = when {
        !isShown -> null
        type.isInstance(this) -> type.cast(this)
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(type) }
        else -> null
    }

    /** A touch at a point of [view] (fractions of its size), at the time its gesture went down, given to the activity as the screen gives it. */
    private fun Activity.touch(view: View, x: Float, y: Float, action: Int, downTime: Long = SystemClock.uptimeMillis()) {
        val location = IntArray(2).also { view.getLocationOnScreen(it) }
        // Screen position is the view's on-screen origin plus a fraction of its size; for a view
        // at x 40 and 1000 px wide, x = 0.5 gives 540. The event time is set equal to downTime, so
        // a later touch can be dated without running the clock.
        val event = MotionEvent.obtain(downTime, downTime, action, location[0] + view.width * x, location[1] + view.height * y, 0)
        // Sent to the activity, not the view, so the window's full hierarchy and any
        // activity-level gesture detector see it as a real touch.
        dispatchTouchEvent(event)
    }

    private fun Activity.tap(view: View, x: Float = 0.5f, y: Float = 0.5f) {
        // The down and the up share one downTime, so they read as a single tap gesture.
        val down = SystemClock.uptimeMillis()
        touch(view, x, y, MotionEvent.ACTION_DOWN, down)
        touch(view, x, y, MotionEvent.ACTION_UP, down)
    }

    /**
     * Calls onKeyDown directly, which exercises the activity's own key handling without going
     * through view focus.
     */
    private fun ReplicaActivity.key(keyCode: Int) = onKeyDown(keyCode, KeyEvent(KeyEvent.ACTION_DOWN, keyCode))

    @Test fun openIssueStartsTheRightReaderAlsoFromADeepLink() {
        val controller = Robolectric.buildActivity(StartPageActivity::class.java).setup().also { controllers += it }
        val start = controller.get()
        idleUntil { start.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.start_page_tab_bar).menu.size() > 0 }
        // The running start page receives the deep link as a new intent, and the link's spreads/2
        // part must become page_number 2 in the reader intent.
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://reader.example/titles/1/issues/dc-2024-03-04/spreads/2")))
        idleUntil { shadowOf(start).peekNextStartedActivity()?.component?.className == ReplicaActivity::class.java.name }
        val replicaIntent = shadowOf(start).nextStartedActivity
        assertEquals(issue, replicaIntent.getParcelableExtra<IssueIdentifier>("issue_id"))
        assertEquals(2, replicaIntent.getIntExtra("page_number", -1))
        // The reader opened from that intent must start on page 2 of the issue's 3 pages.
        assertEquals("2 / 3", open(replicaIntent).label())

        // An issue of articles only opens the article reader at the article asked for, for a result.
        val caller = launch(FragmentActivity::class.java, null)
        // An issue with no pages and a single article, id 7, so openIssue has no replica to show.
        val articlesOnly = Issue(issue, "", "", null, null, emptyList(), emptyList(), listOf(se.synenia.domain.model.ArticleInfo(7, "", null)), emptyList(), emptyList())
        ReplicaNavigationHelper.openIssue(issue, articlesOnly, -1, 7, 0, caller)
        val forResult = shadowOf(caller).nextStartedActivityForResult
        assertEquals(ArticleReaderActivity::class.java.name, forResult.intent.component!!.className)
        // The article reader is started for a result with request code 1, which is how the caller
        // learns which article was read.
        assertEquals(1, forResult.requestCode)
        assertEquals(7, forResult.intent.getIntExtra("article_id", -1))
    }

    @Test fun readAnIssue() {
        // Logged in here, unlike in
        // aNextIssueThatCannotBeFetchedStopsItsSpinnerAndShowsTheMessage, so the newer issue can
        // be fetched and appended.
        assertTrue(RepositoryFactory.obtainRepo().authenticate("reader@example.com", "secret", false).indicatesSuccess())
        val activity = open()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.content_progress_bar).visibility)
        assertEquals("1 / 3", activity.label())

        // One tap on nextPageView moves one page forward, from "1 / 3" to "2 / 3".
        activity.tap(activity.findViewById(R.id.nextPageView))
        idleUntil { activity.label() == "2 / 3" }
        activity.key(KeyEvent.KEYCODE_DPAD_LEFT)
        idleUntil { activity.label() == "1 / 3" }
        activity.pager().run {
            beginFakeDrag()
            // A drag to the left of 80% of the pager width goes one page forward, from page 1 back
            // to page 2.
            fakeDragBy(-width * 0.8f)
            endFakeDrag()
        }
        idleUntil { activity.label() == "2 / 3" }

        // The newer issue follows the last page (and the inserts) once it is loaded.
        idleUntil { activity.findViewById<View>(R.id.ic_replica_next).isShown && activity.pager().adapter!!.itemCount > 6 }
        // Jumps without animation to the last item of the combined list, and the label and
        // next-issue spinner are then waited on.
        activity.pager().setCurrentItem(activity.pager().adapter!!.itemCount - 1, false)
        idleUntil { activity.label() == "3 / 3" && !activity.findViewById<View>(R.id.next_replica_progress).isShown }

        activity.findViewById<View>(R.id.close_button).performClick()
        assertTrue(activity.isFinishing)
        activity.finish() // Robolectric's back press ends the activity without calling its finish(), as Android does
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The close result carries article_id 3 back to the caller.
        assertEquals(3, shadowOf(activity).resultIntent.getIntExtra("article_id", -1))
    }

    @Test fun aNextIssueThatCannotBeFetchedStopsItsSpinnerAndShowsTheMessage() {
        val activity = open() // logged out: the newer issue is not free
        // Exactly 6 items means nothing was appended, because the newer issue cannot be fetched
        // while logged out.
        idleUntil { activity.pager().adapter!!.itemCount == 6 }
        // Index 5 is the last item of this issue, the inserts, and reaching it starts the fetch of
        // the next issue, which fails here.
        activity.pager().setCurrentItem(5, false)
        idleUntil {
            activity.window.decorView.find(Snackbar.SnackbarLayout::class.java)?.find(TextView::class.java)?.text == "The issue could not be loaded" &&
                !activity.findViewById<View>(R.id.next_replica_progress).isShown
        }
    }

    @Test fun openAnArticleFromAPageAndComeBackToIt() {
        val activity = open()
        idleUntil { activity.pager().adapter!!.itemCount >= 6 } // the ad after page 2 is placed
        // Items run page 1, page 2, ad, page 3, ad, inserts, so three presses from index 0 land on
        // index 3, page 3.
        repeat(3) { activity.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        idleUntil { activity.label() == "3 / 3" && activity.pager().find(ReplicaPageView::class.java)?.page?.pageNumber == 3 }
        activity.tap(activity.pager().find(ReplicaPageView::class.java)!!, 0.5f, 0.8f) // article 3's box
        val forResult = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(3, forResult.getIntExtra("article_id", -1))

        val reader = launch(ArticleReaderActivity::class.java, forResult)
        idleUntil { reader.window.decorView.find(TextView::class.java)?.text == "Weekend weather: sun and wind" || reader.window.decorView.find(TextView::class.java)?.text?.isNotEmpty() == true }
        reader.finish()
        // Moving off page 3 first lets the test see the returned result bring the reader back to
        // it.
        activity.key(KeyEvent.KEYCODE_DPAD_LEFT)
        idleUntil { activity.label() != "3 / 3" }
        // Hands the article reader's result code and intent to the replica reader's result
        // handling, as the system would when the reader closes.
        shadowOf(activity).receiveResult(forResult, shadowOf(reader).resultCode, shadowOf(reader).resultIntent)
        idleUntil { activity.label() == "3 / 3" }
    }

    @Test fun theOverviewOpenedFromTheReaderTakesItToTheChosenPage() {
        val activity = open()
        activity.findViewById<View>(R.id.replica_overview_button).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        val overview = launch(ReplicaOverviewActivity::class.java, request)
        val list = overview.findViewById<RecyclerView>(R.id.replica_overview_list)
        idleUntil { list.childCount >= 2 }
        // The right page of the second overview row is page 3, on the spread of pages 2 and 3.
        list.getChildAt(1).findViewById<View>(R.id.right_page).performClick()
        idleUntil { overview.isFinishing }
        shadowOf(activity).receiveResult(request, shadowOf(overview).resultCode, shadowOf(overview).resultIntent)
        idleUntil { activity.label() == "3 / 3" } // page 3, on the spread of pages 2 and 3
    }

    @Test fun shareTheCurrentSpread() {
        val activity = open()
        activity.findViewById<View>(R.id.share_button).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The shared text must end with the issue's path and spread, so the share targets the
        // spread on screen.
        assertTrue(text, text.endsWith("/dc-2024-03-04/spread/100"))

        // With the backend gone, a second share cannot fetch its link and must show the failure
        // dialog instead.
        backend!!.stop()
        backend = null
        activity.findViewById<View>(R.id.share_button).performClick()
        idleUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(R.id.title_label)?.text == "Sharing failed" }
    }

    @Test fun busEventsHideTheProgressBarCloseTheLoadingScreenAndShowCriticalErrors() {
        val activity = open()
        val progressBar = activity.findViewById<View>(R.id.progress_bar)
        assertEquals(View.VISIBLE, progressBar.visibility)
        // A progress record of 100 for this issue hides the download progress bar.
        EventBus.getDefault().post(IssueProgressUpdateEvent(issue, IssueProgressRecord(100)))
        idleUntil { progressBar.visibility == View.GONE }

        // While loading, these close the screen; a loaded screen stays open.
        EventBus.getDefault().post(RequestFailedEvent(issue))
        // A request failure for an issue already on screen leaves the reader open.
        assertFalse(activity.isFinishing)
        EventBus.getDefault().post(CriticalErrorEvent(TemplateCache::class.java, null))
        // A critical error from TemplateCache finishes the reader even after loading, and a
        // snackbar shows the load message.
        assertTrue(activity.isFinishing)
        idleUntil { activity.window.decorView.find(Snackbar.SnackbarLayout::class.java)?.find(TextView::class.java)?.text == "The issue could not be loaded" }

        val locked = IssueIdentifier(1, "dc-2024-03-05") // not free: fetching it fails
        // Loading an issue that is not free fails on its own, and the reader finishes without any
        // posted event.
        assertTrue(launch(ReplicaActivity::class.java, ReplicaActivity.startActivityIntent(app, locked)).let { it.also { a -> idleUntil { a.isFinishing } } }.isFinishing)
        // Each event is posted while a fresh reader of the locked issue is still loading, and each
        // must close it; the event's class name labels any failing assertion.
        listOf(SubscriptionRequiredEvent(locked), TrialPeriodExpiredEvent(locked), RequestFailedEvent(locked)).forEach { event ->
            val loading = launch(ReplicaActivity::class.java, ReplicaActivity.startActivityIntent(app, locked))
            EventBus.getDefault().post(event)
            assertTrue(event.javaClass.simpleName, loading.isFinishing)
        }
    }

    @Test fun interstitialAdPagesFollowTheirPage() {
        val activity = open()
        idleUntil { activity.pager().adapter!!.itemCount == 6 } // pages 1, 2, 3, the ads after 2 and 3, the inserts
        // Two presses from index 0 reach index 2, the ad after page 2, which keeps the label at "2
        // / 3".
        repeat(2) { activity.key(KeyEvent.KEYCODE_DPAD_RIGHT) }
        idleUntil {
            val webView = activity.pager().find(WebView::class.java)
            // lastLoadDataWithBaseURL records the HTML handed to the WebView, so the ad content
            // can be checked without rendering it.
            webView != null && shadowOf(webView).lastLoadDataWithBaseURL?.data?.contains("Bakery - portrait") == true
        }
        assertEquals("2 / 3", activity.label())
    }

    @Test fun searchHitsShowOnTheirPageAndHideWhenZoomedIn() {
        // The third box value, 0.3, is the width as a fraction of the page, as the width check
        // below confirms; the word is the hit view's content description.
        val boxes = ReplicaSearchBoxes(1, "dc-2024-03-04", 100, 1, listOf(ReplicaPageBox(0.1, 0.1, 0.3, 0.05, ReplicaPageBoxType.SearchWord("bridge"))))
        val activity = open(ReplicaActivity.startActivityIntent(app, issue, issue, 100, 1, boxes))
        fun hit() = activity.pager().find(ReplicaPageView::class.java)?.rootLayout?.let { layout ->
            (0 until layout.childCount).map { layout.getChildAt(it) }.firstOrNull { it.contentDescription == "bridge" }
        }
        // Both visibility and full alpha are awaited, so any fade-in has finished before the width
        // is measured.
        idleUntil { hit()?.visibility == View.VISIBLE && hit()!!.alpha == 1f }
        val pageView = activity.pager().find(ReplicaPageView::class.java)!!
        // On a page view 1000 px wide, the hit must be 300 px wide, give or take 1 px.
        assertEquals(pageView.width * 0.3, hit()!!.width.toDouble(), 1.0)

        // A double tap, its second tap 100 ms after the first by the events' times. The looper does not run in
        // between: in a full run its clock was seen to move 645 ms there, past the first tap's single-tap timeout.
        val down = SystemClock.uptimeMillis()
        activity.tap(pageView)
        activity.touch(pageView, 0.5f, 0.5f, MotionEvent.ACTION_DOWN, down + 100)
        activity.touch(pageView, 0.5f, 0.5f, MotionEvent.ACTION_UP, down + 100)
        // The double tap zooms the page in, and zoomed-in pages hide their search hits.
        idleUntil { hit()?.visibility == View.GONE }
    }
}
