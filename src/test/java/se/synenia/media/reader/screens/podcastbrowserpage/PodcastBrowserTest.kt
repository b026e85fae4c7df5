/*
 * Exercises the podcasts tab of StartPageActivity against a Backend started per test, reading its
 * Compose content through an empty compose rule and its View-based error text by walking the
 * window's views. startPage builds the activity and waits for its bottom tabs, and openPodcastsTab
 * then waits for a channel to appear. The tests check the listed channels and the
 * PodcastDetailsActivity intent a tap starts. They also check that a pull-to-refresh with the
 * backend stopped keeps the list and shows an error, and that a refresh after a failed first load
 * fills the grid.
 */
package se.synenia.media.reader.screens.podcastbrowserpage

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.core.content.IntentCompat
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.IntentsOnTheMainThread
import se.synenia.media.reader.activity.StartPageActivity
import se.synenia.media.reader.activity.idleUntil
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsActivity
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsArgs
import se.synenia.media.reader.utils.RepositoryFactory
import standin.Backend

@RunWith(RobolectricTestRunner::class)
class PodcastBrowserTest {
    private val backend = Backend.start()
    /**
     * An empty compose rule attaches to compose hierarchies in activities the test builds itself
     * through Robolectric.
     */
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val intents = IntentsOnTheMainThread()
    /**
     * Kept so tearDown can take down the start page; stays null when a test fails before building
     * it.
     */
    private var controller: ActivityController<StartPageActivity>? = null

    @After fun tearDown() {
        backend.stop() // first, so that the next classes find its port free even if closing the page fails
        controller?.pause()?.stop()?.destroy()
        RepositoryFactory.obtainRepo().clearContextTokenData()
    }

    /** The start page, once its tabs are there. */
    private fun startPage(): StartPageActivity {
        controller = Robolectric.buildActivity(StartPageActivity::class.java).setup()
        val activity = controller!!.get()
        idleUntil { activity.findViewById<BottomNavigationView>(R.id.start_page_tab_bar).menu.size() > 0 }
        return activity
    }

    private fun openPodcastsTab(): StartPageActivity = startPage().also {
        it.openPodcastBrowser()
        idleUntil { shows("Weekend Talk") }
    }

    /**
     * fetchSemanticsNodes returns matches without asserting, so this works as a repeated condition
     * inside idleUntil.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Collects the text of every TextView in the tree, shown or not, so error messages outside
     * Compose can be found.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test fun podcastsTabListsTheChannelsAndATapOpensOne() {
        val activity = openPodcastsTab()
        // The lazy message names the text that is missing.
        listOf("Morning Brief", "Weekend Talk", "The news in ten minutes", "WEEKEND MAGAZINE").forEach { assert(shows(it)) { it } }

        compose.onNodeWithText("Weekend Talk").performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PodcastDetailsActivity::class.java.name, intent.component!!.className)
        val args = IntentCompat.getParcelableExtra(intent, "podcast", PodcastDetailsArgs::class.java)!!
        // The args expected for the tapped channel, fields in constructor order ending with true.
        assertEquals(PodcastDetailsArgs("weekend-talk", "Weekend Talk", "Weekend Magazine", "Conversations about culture",
            "podcasts/weekend-talk/cover.jpg", true), args)
    }

    @Test fun aFailedRefreshKeepsTheListAndShowsTheError() {
        val activity = openPodcastsTab()
        // Stopped after the list has loaded, so only the refresh fails.
        backend.stop()
        compose.onNodeWithText("Morning Brief").performTouchInput { swipeDown(endY = top + 400f) } // past the refresh threshold
        idleUntil { "An error occurred" in activity.window.decorView.texts() }
        // The failed refresh leaves the channels already listed on screen.
        assert(shows("Morning Brief"))
    }

    @Test fun aRefreshAfterAFailedLoadListsTheChannels() {
        val activity = startPage()
        // Stopped before the tab opens, so its first load fails and the grid stays empty.
        backend.stop()
        activity.openPodcastBrowser()
        idleUntil { "An error occurred" in activity.window.decorView.texts() }
        assertFalse(shows("Weekend Talk"))

        val restarted = Backend.start()
        RepositoryFactory.obtainRepo().clearContextTokenData() // the restarted stand-in knows no tokens
        try {
            compose.onRoot().performTouchInput { swipeDown(startY = centerY, endY = centerY + 400f) } // on the empty grid
            idleUntil { shows("Weekend Talk") }
        } finally {
            restarted.stop()
        }
    }
}
