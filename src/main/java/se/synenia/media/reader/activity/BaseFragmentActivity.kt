/*
 * Gives every subclassed activity its own background worker thread, registration with two event
 * buses, and shared handling of common app events. onCreate starts the worker and registers with
 * the "activity" bus, and onDestroy stops and unregisters both, so those subscriptions last for
 * the whole instance. The default bus is joined in onStart and left in onStop, so its events reach
 * the activity only while it is visible. Jobs are routed through postToActivityThread,
 * prioritizeJobs and removeFromActivityThread, which do nothing when no worker exists. The
 * activity also records itself as the application's current activity in onCreate and onResume.
 */
package se.synenia.media.reader.activity

import android.content.Intent
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import java.text.DateFormat
import org.joda.time.LocalDate
import se.synenia.media.reader.base.R
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.event.ApiTokenNotValidEvent
import se.synenia.media.reader.event.IssueUpdatedEvent
import se.synenia.media.reader.event.SharingUrlEvent
import se.synenia.media.reader.event.error.CriticalErrorEvent
import se.synenia.media.reader.event.net.RequestFailedEvent
import se.synenia.media.reader.job.FetchTitlesJob
import se.synenia.media.reader.net.authorization.AuthorityFactory
import se.synenia.media.reader.replica.renderer.TileJob
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.thread.JobFilter
import se.synenia.media.reader.thread.WorkerThread
import se.synenia.media.reader.utils.SnackBarHelper

abstract class BaseFragmentActivity : AppCompatActivity {
    constructor() : super() { }

    constructor(contentLayoutId: Int) : super(contentLayoutId)

    val lifecycleScopeProvider: AndroidLifecycleScopeProvider = AndroidLifecycleScopeProvider.from(this)

    private var activityThread: ActivityThread? = null

    public override fun onCreate(pSavedState: Bundle?) {
        super.onCreate(pSavedState)
        // Any earlier worker is stopped first so that a repeated onCreate cannot leave an orphaned
        // thread running.
        activityThread?.stopThread()
        activityThread = null
        // The thread is named after the concrete subclass, e.g. a subclass ReaderActivity gets
        // "ReaderActivityThread".
        activityThread = ActivityThread("${javaClass.simpleName}Thread")
        activityThread?.startThread()
        SyneniaReaderApplication.setCurrentActivity(this)

        EventBus.get("activity").register(this)
    }

    public override fun onDestroy() {
        activityThread?.stopThread()
        activityThread = null
        // Only clear the reference if it still points here; another activity may already have set
        // itself as current, and clearing unconditionally would drop it.
        if (SyneniaReaderApplication.getCurrentActivity() === this) {
            SyneniaReaderApplication.setCurrentActivity(null)
        }

        EventBus.get("activity").unregister(this)
        super.onDestroy()
    }

    public override fun onPause() {
        super.onPause()
    }

    public override fun onResume() {
        // Reclaims the current-activity slot, which another activity may have taken while this one
        // was in the background.
        SyneniaReaderApplication.setCurrentActivity(this)
        super.onResume()
    }

    public override fun onStart() {
        super.onStart()
        // The check avoids registering the same subscriber twice if onStart runs without a
        // matching onStop having unregistered it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    public override fun onStop() {
        super.onStop()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * Returns true once the job is queued and false when there is no worker (before onCreate or
     * after onDestroy), so the caller knows the job will not run.
     */
    fun postToActivityThread(pJob: Runnable?): Boolean {
        return if (activityThread != null) {
            activityThread!!.post(pJob)
            true
        } else {
            false
        }
    }

    fun prioritizeJobs(filter: JobFilter?) {
        activityThread?.prioritize(filter)
    }

    /**
     * Without a worker this is a no-op and the listener is not called.
     */
    fun removeFromActivityThread(filter: JobFilter?, listener: WorkerThread.OnJobRemovedListener?) {
        if (activityThread != null) {
            activityThread!!.removeJobs(filter, listener)
        }
    }


    /**
     * Thin wrapper that forwards queueing, prioritizing, removal and start/stop to a single
     * WorkerThread; posted jobs go to the end of its queue.
     */
    internal class ActivityThread(name: String) {
        private val mThread: WorkerThread = object : WorkerThread(name) {}

        fun post(pJob: Runnable?) {
            mThread.addLast(pJob)
        }

        fun prioritize(filter: JobFilter?) {
            mThread.prioritize(filter)
        }

        fun removeJobs(filter: JobFilter?, listener: WorkerThread.OnJobRemovedListener?) {
            mThread.remove(filter, listener)
        }

        fun startThread() {
            mThread.startThread()
        }

        fun stopThread() {
            // For each runnable the worker hands back while stopping, TileJob instances are
            // cancelled; other runnables get no extra handling.
            mThread.stopThread { runnable ->
                if (runnable is TileJob) {
                    runnable.cancel()
                }
            }
        }
    }

    fun onEventMainThread(pEvent: ApiTokenNotValidEvent?) {
        AuthorityFactory.getAuthority().logout()
    }

    open fun onEventMainThread(pEvent: IssueUpdatedEvent) {
        // The check is strict: an issue published exactly two days ago still gets the snackbar,
        // one from three days ago does not.
        val twoDaysAgo = LocalDate.now().minusDays(2)
        if (pEvent.mAction == IssueUpdatedEvent.Action.NEW_VERSION_EXISTS) {
            // Issues not present in the cache produce no snackbar.
            val cachedIssue = IssueInfoCache[pEvent.mIssueIdentifier] ?: return
            val publicationDate = cachedIssue.publicationDate
            if (publicationDate.isBefore(twoDaysAgo)) {
                return
            }
            // Formatted with the default locale's date style before being inserted into the
            // message.
            val issuePublicationDate = DateFormat.getDateInstance().format(publicationDate.toDate())
            val snackbarText = String.format(
                    getString(R.string.toastmsg_issue_new_version),
                    issuePublicationDate
            )
            SnackBarHelper.showSnackBarWithAction(snackbarText, getString(R.string.toastbtn_read)) {
                IssueDownloadService.forIssue(pEvent.mIssueIdentifier).open()
            }
        }
    }

    fun onEventMainThread(event: SharingUrlEvent) {
        val shareIntent = Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, event.url)
        startActivity(Intent.createChooser(shareIntent, getString(R.string.sharing_hint)))
    }

    open fun onEventMainThread(pEvent: CriticalErrorEvent) {
        @StringRes
        val errorMessageId: Int
        // Only FetchTitlesJob errors with one of these two reasons show a message; every other
        // sender or reason returns silently.
        if (pEvent.mSender == FetchTitlesJob::class.java) {
            errorMessageId = if (FetchTitlesJob.ErrorReason.WRITING_TO_FILE_FAILED == pEvent.mReason) {
                R.string.toastmsg_failed_writing_to_file
            } else if (FetchTitlesJob.ErrorReason.FILE_NOT_FOUND == pEvent.mReason) {
                R.string.toastmsg_file_not_found
            } else {
                return
            }
        } else {
            return
        }
        SnackBarHelper.showSnackBar(getString(errorMessageId))
    }

    open fun onEventMainThread(event: RequestFailedEvent) {
        // Every request failure is reported as a missing connection, whatever its actual cause.
        SnackBarHelper.showSnackBar(getString(R.string.toastmsg_no_internet_connection))
    }
}
