/*
 * Drives a minimal BaseFragmentActivity subclass through its lifecycle under Robolectric and
 * checks its reactions to events on the buses. It becomes the current activity and runs work on a
 * thread of its own. It shows snackbars for failed requests, critical errors and new issue
 * versions, opens a share chooser and logs out on a rejected token. post idles the main looper
 * after each event, so that queued reactions have run before the assertions.
 */
package se.synenia.media.reader.activity

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.IssueInfo
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.event.ApiTokenNotValidEvent
import se.synenia.media.reader.event.IssueUpdatedEvent
import se.synenia.media.reader.event.SharingUrlEvent
import se.synenia.media.reader.event.error.CriticalErrorEvent
import se.synenia.media.reader.event.net.RequestFailedEvent
import se.synenia.media.reader.job.FetchTitlesJob
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.utils.Preferences

/**
 * An empty subclass, so the tests exercise only the behaviour of BaseFragmentActivity.
 */
class ShellActivity : BaseFragmentActivity()

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    private var controller: ActivityController<ShellActivity>? = null

    /**
     * Finishes the lifecycle of any activity still held, so that it leaves the event buses before
     * the next test.
     */
    @After fun tearDown() {
        controller?.pause()?.stop()?.destroy()
    }

    /**
     * setup runs create, start and resume, so the returned activity is resumed and listening.
     */
    private fun start(): ShellActivity = Robolectric.buildActivity(ShellActivity::class.java).setup().also { controller = it }.get()

    private fun post(event: Any, bus: EventBus = EventBus.getDefault()) {
        bus.post(event)
        // Advancing one second of main-looper time runs the reactions queued by the event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    private fun ShellActivity.snackbarText(): String? =
        findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test fun appStartsKoinWithItsContext() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertTrue(app is SyneniaReaderApplication)
        assertSame(app, GlobalContext.get().get<Context>())
        assertSame(app, SyneniaReaderApplication.getContext())
    }

    @Test fun activityIsCurrentListensAndRunsJobsOnItsOwnThread() {
        val activity = start()
        assertSame(activity, SyneniaReaderApplication.getCurrentActivity())
        val threadName = arrayOfNulls<String>(1)
        val done = CountDownLatch(1)
        // postToActivityThread returns true while it accepts work; the latch waits up to five
        // seconds for the task to run.
        assertTrue(activity.postToActivityThread { threadName[0] = Thread.currentThread().name; done.countDown() })
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals("ShellActivityThread", threadName[0])

        controller!!.pause().stop()
        // After pause and stop the activity is off the default bus, but the next lines show that
        // it still reacts to the activity bus.
        assertFalse(EventBus.getDefault().isRegistered(activity))
        // Posted from a worker thread, as the network layer does; the reaction runs on the main thread.
        Thread { EventBus.get("activity").post(RequestFailedEvent(IssueIdentifier(1, "a"))) }.apply { start(); join() }
        // Before the looper idles, the reaction is only queued on the main thread, so no snackbar
        // is shown yet.
        assertNull(activity.snackbarText())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("No internet connection", activity.snackbarText())

        controller!!.destroy()
        controller = null
        assertFalse(EventBus.get("activity").isRegistered(activity))
        assertNull(SyneniaReaderApplication.getCurrentActivity())
        // Once destroyed, the activity leaves the activity bus, is no longer current and refuses
        // new thread work.
        assertFalse(activity.postToActivityThread {})
    }

    @Test fun criticalErrorOfFetchTitlesJobShowsItsReason() {
        val activity = start()
        // With String as the source class no snackbar appears; with FetchTitlesJob the reason text
        // is shown.
        post(CriticalErrorEvent(String::class.java, FetchTitlesJob.ErrorReason.FILE_NOT_FOUND))
        assertNull(activity.snackbarText())
        post(CriticalErrorEvent(FetchTitlesJob::class.java, FetchTitlesJob.ErrorReason.FILE_NOT_FOUND))
        assertEquals("A file could not be found", activity.snackbarText())
    }

    @Test fun newVersionOfRecentIssueOffersToReadIt() {
        val activity = start()
        val old = IssueIdentifier(1, "old")
        val recent = IssueIdentifier(1, "recent")
        IssueInfoCache.put(IssueInfo(old, "Old", LocalDate.now().minusDays(3)))
        IssueInfoCache.put(IssueInfo(recent, "Recent", LocalDate.now().minusDays(2)))
        post(IssueUpdatedEvent(IssueUpdatedEvent.Action.NEW_VERSION_EXISTS, old))
        post(IssueUpdatedEvent(IssueUpdatedEvent.Action.NEW_VERSION_EXISTS, IssueIdentifier(1, "not cached")))
        assertNull(activity.snackbarText())

        post(IssueUpdatedEvent(IssueUpdatedEvent.Action.NEW_VERSION_EXISTS, recent))
        assertTrue(activity.snackbarText()!!.startsWith("A new version of the issue from "))
        val action = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_action)
        assertEquals("Read", action.text.toString())
        // Tapping Read starts IssueDownloadService with the open action and the identifier of the
        // recent issue.
        action.performClick()
        val started = shadowOf(activity.application).nextStartedService
        assertEquals(IssueDownloadService.ACTION_OPEN, started.action)
        assertEquals(recent, started.getParcelableExtra<IssueIdentifier>(IssueDownloadService.EXTRA_ISSUE_IDENTIFIER))
    }

    @Test fun sharingUrlOpensTheChooser() {
        val activity = start()
        post(SharingUrlEvent("https://example.org/a"))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://example.org/a", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun invalidApiTokenLogsTheUserOut() {
        // A token is stored before start, so that the logout has something to clear; idleUntil
        // polls until the token is null.
        Preferences.setPrenlyToken("rejected")
        start()
        post(ApiTokenNotValidEvent())
        idleUntil { Preferences.getPrenlyToken() == null }
    }
}
