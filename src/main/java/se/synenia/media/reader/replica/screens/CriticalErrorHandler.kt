/*
 * Reacts to a critical error event on the replica screen by picking a snackbar message from the
 * event's sender and reason, and closes the activity only when the sender is TemplateCache.
 */
package se.synenia.media.reader.replica.screens

import se.synenia.media.reader.base.R
import se.synenia.media.reader.event.error.CriticalErrorEvent
import se.synenia.media.reader.job.DownloadArticleMediaJob
import se.synenia.media.reader.job.DownloadArticleMediaJob.ErrorReason
import se.synenia.media.reader.utils.SnackBarHelper
import se.synenia.media.reader.utils.TemplateCache

internal class CriticalErrorHandler(
    private val event: CriticalErrorEvent,
    private val activity: ReplicaActivity
) {
    fun handle() {
        when {
            event.mSender == TemplateCache::class.java -> {
                SnackBarHelper.showSnackBar(activity.getString(R.string.toastmsg_issue_loading_error))
                activity.finish()
            }
            // Download failures with any other reason, and events from any other sender, match no
            // branch and are ignored.
            event.mSender == DownloadArticleMediaJob::class.java &&
                event.mReason == ErrorReason.MEDIA_WRITE_FAILED -> {
                SnackBarHelper.showSnackBar(activity.getString(R.string.toastmsg_failed_writing_to_file))
            }
        }
    }
}
