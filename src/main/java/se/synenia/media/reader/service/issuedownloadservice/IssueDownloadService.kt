package se.synenia.media.reader.service.issuedownloadservice

import android.app.Service
import android.content.Intent
import android.os.IBinder
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import se.synenia.domain.model.HttpError
import se.synenia.domain.model.Issue
import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.event.IssueFetchFailedEvent
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryFactory

/** The background service that downloads issues; `forIssue(id)` says what to do with one issue. */
class IssueDownloadService : Service() {

    /**
     * Never bound; the service is only started.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    /**
     * Made through forIssue.
     */
    class IssueSpecifier internal constructor(private val identifier: IssueIdentifier) {
        private var spreadNumber: Int? = null
        private var pageNumbers: List<Int>? = null
        private var articleId: Int? = null
        private var onFetched: ((IssueIdentifier?, Issue?, Int, Int, Int) -> Unit)? = null
        private var downloadCallback: DownloadCallback? = null

        /** The spread to open at (its number in the issue, from 1) and, within it, the first of these pages. */
        fun setPage(spreadNumber: Int, pageNumbers: List<Int>?) = apply {
            this.spreadNumber = spreadNumber
            this.pageNumbers = pageNumbers
        }

        fun setArticleId(articleId: Int) = apply { this.articleId = articleId }

        /** Called on the main thread with the fetched issue and the spread, page and article indexes to open it at. */
        fun with(onFetched: (IssueIdentifier?, Issue?, Int, Int, Int) -> Unit) = apply { this.onFetched = onFetched }

        /** Told when the fetch starts and how it ends. */
        fun with(downloadCallback: DownloadCallback) = apply { this.downloadCallback = downloadCallback }

        /**
         * Fetches the issue (the repository keeps it on the device) and hands it on. The indexes are
         * 0 for no spread or page and -1 for no article; a failed fetch is posted as
         * IssueFetchFailedEvent.
         */
        fun fetch() {
            downloadCallback?.onDownloadStarted()
            // Whether a token is stored is passed to the request. The request runs on the io
            // scheduler, and the results arrive on the main thread.
            Observable.fromCallable { RepositoryFactory.obtainRepo().requestIssue(identifier, Preferences.getPrenlyToken() != null) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.indicatesSuccess()) {
                        val issue = result.data
                        // The spread number counts from 1 and is clamped to the spreads. With 5
                        // spreads, 7 gives 4 and 0 gives 0. coerceAtLeast keeps the range valid
                        // when there are no spreads.
                        val spreadIndex = spreadNumber?.let { (it - 1).coerceIn(0, (issue.replicaSpreads.size - 1).coerceAtLeast(0)) } ?: 0
                        // Null when the issue has no spreads.
                        val spread = issue.replicaSpreads.getOrNull(spreadIndex)
                        // Index 1 only when the first page asked for is the right page of a
                        // two-page spread. For pages 4 and 5, [5] gives 1; [4], null or an empty
                        // list gives 0.
                        val pageIndex = pageNumbers?.firstOrNull()?.takeIf { it == spread?.rightPage?.pageNumber && spread.leftPage != null }?.let { 1 } ?: 0
                        // An article id that is not found also gives -1, the same as no article.
                        val articleIndex = articleId?.let { id -> issue.articles.indexOfFirst { it.id == id } } ?: -1
                        onFetched?.invoke(identifier, issue, spreadIndex, pageIndex, articleIndex)
                        // Reported after onFetched has run.
                        downloadCallback?.onDownloaded(arrayOf(identifier))
                    } else {
                        EventBus.getDefault().post(IssueFetchFailedEvent(identifier))
                        // A denied access goes to onAccessDenied instead of onFail.
                        if (result.error is HttpError.AccessDeniedError) downloadCallback?.onAccessDenied() else downloadCallback?.onFail(result.error)
                    }
                    // Called last, after success or failure alike.
                    downloadCallback?.hideProgressBar()
                }, {
                    // A thrown error is posted and reported like a failed result, but never as
                    // onAccessDenied.
                    EventBus.getDefault().post(IssueFetchFailedEvent(identifier))
                    downloadCallback?.onFail(it)
                    downloadCallback?.hideProgressBar()
                })
        }

        /** Has the service download the issue where needed and open it in the reader. */
        fun open() {
            // Only the identifier is sent; pages, article and callbacks set on this specifier are
            // not.
            val context = SyneniaReaderApplication.getContext()
            context.startService(
                Intent(context, IssueDownloadService::class.java)
                    .setAction(ACTION_OPEN)
                    .putExtra(EXTRA_ISSUE_IDENTIFIER, identifier)
            )
        }
    }

    /** What a fetch reports: its start, the fetched issues, a denied access or another failure, and its end. */
    abstract class DownloadCallback {
        abstract fun onDownloadProgress(position: Long, totalLength: Long)
        abstract fun onDownloadStarted()
        abstract fun onDownloaded(issueIdentifiers: Array<IssueIdentifier>)
        abstract fun onAccessDenied()
        abstract fun onFail(exception: Throwable)
        abstract fun hideProgressBar()
    }

    companion object {
        const val ACTION_OPEN = "se.synenia.media.reader.action.OPEN_ISSUE"
        const val EXTRA_ISSUE_IDENTIFIER = "issue_identifier"

        @JvmStatic
        fun forIssue(identifier: IssueIdentifier) = IssueSpecifier(identifier)
    }
}
