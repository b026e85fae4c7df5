/*
 * Opens an issue in either the article reader or the replica reader, chosen by the issue's reading
 * mode. The two shorter openIssue overloads turn a non-negative article id into an Article
 * destination and delegate to the full overload. That overload sends HTML issues to
 * startArticleActivity and every other mode to startReplicaActivity. The two helpers can hand off
 * to each other when the selected issue part lacks articles or spreads, and -1 stands for no id
 * throughout. All entry points are synchronized on the object, and any exception raised while
 * opening is logged rather than rethrown.
 */
package se.synenia.media.reader.replica

import android.content.Intent

import androidx.fragment.app.FragmentActivity

import se.synenia.domain.model.Issue
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.ReadingMode
import se.synenia.media.reader.activity.ArticleReaderActivity
import se.synenia.media.reader.replica.screens.ReplicaActivity
import se.synenia.media.reader.replica.screens.state.ReplicaSubDestination
import se.synenia.media.reader.utils.IssueUtil

import timber.log.Timber

object ReplicaNavigationHelper {

    @Synchronized
    fun openIssue(
        contextIssueIdentifier: IssueIdentifier,
        issue: Issue,
        issuePartId: Int,
        articleId: Int,
        pageNumber: Int,
        callingContext: FragmentActivity
    ) {
        // A negative id such as -1 means no article, so the replica path gets no destination and
        // falls back to spread and page; this overload never passes search boxes.
        val destination = if (articleId >= 0) {
            ReplicaSubDestination.Article(articleId)
        } else {
            null
        }
        openIssue(
            contextIssueIdentifier, issue, issuePartId, pageNumber, null, destination, callingContext
        )
    }

    /**
     * Same as the overload above, except that search highlight boxes are forwarded to the replica
     * reader.
     */
    @Synchronized
    fun openIssue(
        contextIssueIdentifier: IssueIdentifier, issue: Issue, issuePartId: Int, articleId: Int, pageNumber: Int,
        searchBoxes: ReplicaSearchBoxes?, callingContext: FragmentActivity
    ) {
        val destination = if (articleId >= 0) {
            ReplicaSubDestination.Article(articleId)
        } else {
            null
        }
        openIssue(
            contextIssueIdentifier, issue, issuePartId, pageNumber, searchBoxes, destination, callingContext
        )
    }

    @Synchronized
    fun openIssue(
        contextIssueIdentifier: IssueIdentifier, issue: Issue, issuePartId: Int, pageNumber: Int,
        searchBoxes: ReplicaSearchBoxes?,
        destination: ReplicaSubDestination?, callingContext: FragmentActivity
    ) {
        try {
            // The article reader takes only an article id, so on the HTML path the page number,
            // the search boxes and any non-Article destination are dropped.
            when (IssueUtil.getReadingMode(issue)) {
                ReadingMode.HTML ->
                    startArticleActivity(
                        contextIssueIdentifier,
                        issue,
                        issuePartId,
                        (destination as? ReplicaSubDestination.Article)?.articleId ?: -1,
                        callingContext
                    )

                else ->
                    startReplicaActivity(
                        contextIssueIdentifier,
                        issue,
                        issuePartId,
                        pageNumber,
                        -1,
                        searchBoxes,
                        destination,
                        callingContext
                    )
            }
        } catch (e: Exception) {
            // Because of this catch, a failed lookup or activity start only logs a warning, and
            // the caller gets no signal that nothing opened.
            Timber.w(e, "The issue could not be opened")
        }
    }

    private fun startArticleActivity(
        identifier: IssueIdentifier, issue: Issue, issuePartId: Int, articleId: Int,
        activity: FragmentActivity
    ) {
        // An issue part id of -1 means no part, which leaves articleIdToOpen at -1 unless an
        // article was requested.
        val issuePart = issuePartId.takeIf { it != -1 }?.let {
            issue.getIssuePartById(it)
        }

        // A requested article is opened directly; otherwise the issue part picks one, and a part
        // without articles is shown in the replica reader instead
        val articleIdToOpen = articleId.takeIf { it >= 0 } ?:
            if (issuePart != null && !issuePart.hasNoValidIdLinks()) {
                // A part with valid links but no first article falls back to the replica reader at
                // article 0. The replica path only returns here when the part has no first spread,
                // so a part that lacks both opens the article reader without an article instead.
                issuePart.firstArticleId.takeIf { it != -1 || issuePart.firstSpreadId == -1 }
                    ?: return startReplicaActivity(
                        identifier, issue, issuePartId,  -1, -1,
                        null, ReplicaSubDestination.Article(0), activity,
                    )
            } else {
                -1
            }

        // Started with request code 1, so the calling activity receives the reader's result.
        activity
            .startActivityForResult(
                ArticleReaderActivity.buildActivityIntent(
                    activity,
                    identifier,
                    issue.identifier,
                    articleIdToOpen,
                    null,
                ),
                1
            )
    }

    private fun startReplicaActivity(
        identifier: IssueIdentifier, issue: Issue, issuePartId: Int, pageNumber: Int,
        spreadId: Int, searchBoxes: ReplicaSearchBoxes?, destination: ReplicaSubDestination?,
        activity: FragmentActivity
    ) {
        val issuePart = issuePartId.takeIf { it != -1 }?.let {
            issue.getIssuePartById(it)
        }

        // An issue part without spreads is shown in the article reader instead
        val spreadIdToOpen =
            if (issuePart != null && !issuePart.hasNoValidIdLinks()) {
                // The hand-off cannot loop: this returns to startArticleActivity only when
                // firstSpreadId is -1, and startArticleActivity returns here only when it is not.
                // Example: with no destination, firstSpreadId -1 and firstArticleId 12, the
                // article reader opens article 12.
                issuePart.firstSpreadId.takeIf { it != -1 }
                    ?: return startArticleActivity(
                        identifier, issue, issuePartId, (destination as? ReplicaSubDestination.Article)?.articleId ?: -1, activity
                    )
            } else {
                // Without a usable issue part the given spreadId is used; every caller in this
                // object passes -1.
                spreadId
            }

        // A destination takes precedence, so spreadIdToOpen, pageNumber and searchBoxes are used
        // only when it is null.
        val intent: Intent =
            if (destination != null) {
                ReplicaActivity.startActivityWithDestinationIntent(
                    context = activity,
                    contextIssueIdentifier = identifier,
                    issueIdentifier = issue.identifier,
                    destination = destination
                )
            } else {
                ReplicaActivity.startActivityIntent(
                    context = activity,
                    contextIssueIdentifier = identifier,
                    issueIdentifier = issue.identifier,
                    spreadId = spreadIdToOpen,
                    pageNumber = pageNumber,
                    searchBoxes = searchBoxes,
                )
            }

        // Unlike the article reader, the replica reader is started without a request code, so no
        // result comes back.
        activity.startActivity(intent)
    }
}
