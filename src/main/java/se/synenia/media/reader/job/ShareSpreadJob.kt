package se.synenia.media.reader.job

import android.app.Activity
import se.synenia.media.reader.event.SharingUrlEvent
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.utils.RepositoryFactory

/**
 * Asks the backend for the link to a spread. On success the link goes out as a SharingUrlEvent
 * (the activity in front opens the share chooser) and [onSuccess] runs; on failure [onFailure]
 * runs. Both run on the activity's main thread.
 */
class ShareSpreadJob(
    private val activity: Activity,
    private val spreadId: Int,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit,
) : Runnable {
    override fun run() {
        // The answer is read on the job's own thread, so post this job through ApiRequestHandler
        // and never run it on the main thread.
        val result = RepositoryFactory.obtainRepo().shareSpread(spreadId)
        // Data that comes with an unsuccessful result is dropped, and onFailure runs.
        val url = result.data?.takeIf { result.indicatesSuccess() }
        activity.runOnUiThread {
            if (url != null) {
                EventBus.getDefault().post(SharingUrlEvent(url))
                onSuccess()
            } else {
                onFailure()
            }
        }
    }
}
