package se.synenia.media.reader.service.issuedownloadservice

import android.app.Service
import android.content.Intent
import android.os.IBinder
import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.activity.SyneniaReaderApplication

/** The background service that downloads issues; `forIssue(id)` says what to do with one issue. */
class IssueDownloadService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    class IssueSpecifier internal constructor(private val identifier: IssueIdentifier) {
        /** Has the service download the issue where needed and open it in the reader. */
        fun open() {
            val context = SyneniaReaderApplication.getContext()
            context.startService(
                Intent(context, IssueDownloadService::class.java)
                    .setAction(ACTION_OPEN)
                    .putExtra(EXTRA_ISSUE_IDENTIFIER, identifier)
            )
        }
    }

    companion object {
        const val ACTION_OPEN = "se.synenia.media.reader.action.OPEN_ISSUE"
        const val EXTRA_ISSUE_IDENTIFIER = "issue_identifier"

        @JvmStatic
        fun forIssue(identifier: IssueIdentifier) = IssueSpecifier(identifier)
    }
}
