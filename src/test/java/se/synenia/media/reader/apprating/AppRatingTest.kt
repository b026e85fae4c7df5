/*
 * Tests when the in-app review prompt appears on the start page. A shadow ReviewManagerFactory
 * supplies the review library's FakeReviewManager and records each activity the flow is launched
 * on. Each test marks some of seven cached issues as read, saves consent as accepted or rejected,
 * then starts StartPageActivity. The prompt is expected once after four read issues with consent,
 * or after four issues opened from the overview. It must not appear with three read issues,
 * without consent, within sixty days of the last prompt, or when the configuration sets
 * "app_rating" to "never". restartBackendWith swaps in a backend running on an edited copy of its
 * data.
 */
package se.synenia.media.reader.apprating

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.review.testing.FakeReviewManager
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import se.synenia.domain.consentmanagement.PrenlyCmp
import se.synenia.domain.model.AppConfigResult
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.IssueInfo
import se.synenia.media.reader.activity.StartPageActivity
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager
import se.synenia.media.reader.consentmanagement.PrenlyConsentStorage
import se.synenia.media.reader.activity.idleUntil
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.screens.replicaoverview.ReplicaOverviewViewModel
import se.synenia.media.reader.utils.RepositoryFactory
import standin.Backend

/** Play In-App Review's own fake manager in place of the store's, noting where the review flow is launched. */
@Implements(ReviewManagerFactory::class)
class ShadowReviewManagerFactory {
    companion object {
        /**
         * Lives in a companion object and so outlives a single test; tearDown clears it.
         */
        val launchedOn = mutableListOf<Activity>()

        @JvmStatic @Implementation
        fun create(context: Context): ReviewManager = object : FakeReviewManager(context) {
            // The fake's own task is returned unchanged, and the activity is recorded only once
            // the fake has run.
            override fun launchReviewFlow(activity: Activity, info: ReviewInfo): Task<Void> =
                super.launchReviewFlow(activity, info).also { launchedOn += activity }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowReviewManagerFactory::class])
class AppRatingTest {
    private var backend = Backend.start()
    private var controller: ActivityController<StartPageActivity>? = null
    /**
     * Seven issues of title 1, published one to seven days ago, so take(read) marks the most
     * recent ones as read.
     */
    private val issues = (1..7).map { IssueInfo(IssueIdentifier(1, "rating-$it"), "Issue $it", LocalDate.now().minusDays(it)) }
    /**
     * Getters resolve the storage on each access, so each use reads the current Koin context or
     * application.
     */
    private val storage get() = GlobalContext.get().get<AppRatingStorage>()
    private val consents get() = PrenlyConsentStorage.instance(ApplicationProvider.getApplicationContext())

    @After fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        backend.stop()
        RepositoryFactory.obtainRepo().clearContextTokenData()
        issues.forEach { it.isRead = false }
        consents.clearConsentData()
        ShadowReviewManagerFactory.launchedOn.clear()
    }

    /** Reads [read] of the title's latest issues, gives or refuses consent and opens the start page, running [resumed] once it is resumed. */
    private fun startPage(read: Int, accept: Boolean = true, resumed: () -> Unit = {}): StartPageActivity {
        issues.take(read).forEach { it.isRead = true }
        issues.forEach { IssueInfoCache.put(it) }
        // The cast fails the test if the configuration did not load; its consent setup is what
        // both consent choices are saved against.
        val config = AppConfigurationManager.getInstance().requestAppConfiguration(true).blockingFirst() as AppConfigResult.Success
        val cmp = config.appConfig.cmp as PrenlyCmp
        consents.run { if (accept) saveAllAccepted(cmp) else saveAllRejected(cmp) }.blockingAwait()
        // The lifecycle is driven step by step so that resumed() runs after resume and before
        // visible; the first test uses this to load the configuration late.
        controller = Robolectric.buildActivity(StartPageActivity::class.java).create().start().postCreate(null).resume().also { resumed() }.visible()
        return controller!!.get()
    }

    /** In place of the backend, the same one on a copy of its data whose [file] [edit] changes. */
    private fun restartBackendWith(file: String, edit: (JsonNode) -> Unit) {
        backend.stop()
        // Copies the data into target/rating-data, overwriting any copy left from an earlier
        // restart.
        val data = File("target/rating-data").apply { File("stubs/standin/data").copyRecursively(this, overwrite = true) }
        val mapper = ObjectMapper()
        // Reads the JSON file, lets edit change the tree in place, and writes it back over the
        // copy.
        mapper.writeValue(File(data, file), mapper.readTree(File(data, file)).also(edit))
        // Kept in the var, so tearDown stops this backend instead of the stopped one.
        backend = Backend.start(dataDir = data)
    }

    /** After two more seconds, the review flow has been launched on [expected] and nowhere else. */
    private fun launchesSettleOn(expected: List<Activity>) {
        // Advances the main looper by two seconds of simulated time, so any late launch would be
        // recorded before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(expected, ShadowReviewManagerFactory.launchedOn)
    }

    private fun promptShowsOnceOn(activity: Activity) {
        // Waits for the first launch, then requires that it stays the only one.
        idleUntil { ShadowReviewManagerFactory.launchedOn.isNotEmpty() }
        launchesSettleOn(listOf(activity))
    }

    private fun noPrompt() = launchesSettleOn(emptyList())

    @Test fun promptShowsOnceOnTheStartPageAndTheTimeIsStored() {
        val activity = startPage(read = 4) { // the configuration that the page loads arrives after it is resumed
            AppConfigurationManager.getInstance().requestAppConfiguration(false).blockingFirst()
            Thread.sleep(500) // lets that check and the new one run on io before the main thread shows the prompt
        }
        promptShowsOnceOn(activity)
        // The time stored for the prompt must be within a minute of now.
        assertTrue(System.currentTimeMillis() - storage.lastTimeRateAppShowed() < TimeUnit.MINUTES.toMillis(1))
    }

    @Test fun promptShowsOnceFourIssuesOfATitleAreOpenedFromTheOverview() {
        // Four issues of title 2 that the backend's catalog does not yet list; they are added
        // below.
        val opened = (1..4).map { IssueIdentifier(2, "wm-2099-01-0$it") }
        restartBackendWith("catalog.json") { catalog -> // four more free issues of title 2
            opened.forEach { (catalog["issues"] as ArrayNode).add((catalog["issues"][0].deepCopy() as ObjectNode)
                .put("id", it.issueId).put("slug", it.issueId).put("title_id", 2).put("publication_date", it.issueId.removePrefix("wm-"))) }
        }
        // Built directly on the application context, outside any activity.
        val overview = ReplicaOverviewViewModel(ApplicationProvider.getApplicationContext())
        try {
            // Each issue must be marked read in the cache before the next is opened.
            opened.forEach { overview.pageClicked(it, 0, 1); idleUntil { IssueInfoCache[it]?.isRead == true } }
            // read = 0 leaves all seven prepared issues unread, so only the four opened from the
            // overview can lead to the prompt.
            promptShowsOnceOn(startPage(read = 0))
        } finally {
            // These issues are not in the list that tearDown resets, so their read flags are
            // cleared here, even when the test fails.
            opened.forEach { IssueInfoCache.getWriter(it).setRead(false).commit() }
        }
    }

    @Test fun noPromptWithThreeReadIssues() {
        // Three read issues are one fewer than the four the prompt needs.
        startPage(read = 3)
        noPrompt()
    }

    @Test fun noPromptWithoutConsent() {
        startPage(read = 4, accept = false)
        noPrompt()
    }

    @Test fun noPromptWithinSixtyDaysOfTheLastOne() {
        // A prompt 59 days ago is still within the sixty-day gap.
        storage.setLastTimeRateAppShowed(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(59))
        startPage(read = 4)
        noPrompt()
    }

    @Test fun noPromptWhenTheConfigurationNeverAllowsRating() {
        restartBackendWith("appconfig.json") { (it as ObjectNode).put("app_rating", "never") }
        startPage(read = 4)
        noPrompt()
    }
}
