/*
 * Shows a padded TextView and reads the issue and article ids from the intent that
 * buildActivityIntent builds. It then fetches that article from the repository on an IO thread and
 * shows its name on the main thread. The request is tied to the activity's lifecycle through
 * AutoDispose. On finish, ReaderModeDelegate sets the activity result to the article id so that
 * the reader that opened it can read it back.
 */
package se.synenia.media.reader.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.base.R
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.utils.SnackBarHelper
import timber.log.Timber

/** Shows an article of an issue; closing it hands the article id back to the reader that opened it. */
class ArticleReaderActivity : BaseFragmentActivity() {

    private val readerModeDelegate = ReaderModeDelegate(this)
    private lateinit var textView: TextView

    override fun onCreate(pSavedState: Bundle?) {
        super.onCreate(pSavedState)
        textView = TextView(this).apply { setPadding(48, 48, 48, 48) }
        setContentView(textView)
        // Without an issue identifier there is nothing to load, so the activity closes at once.
        val issueId = intent.getParcelableExtra<IssueIdentifier>(ARG_ISSUE_ID) ?: return finish()
        val articleId = intent.getIntExtra(ARG_ARTICLE_ID, -1)
        Single.fromCallable { RepositoryFactory.obtainRepo().requestArticle(issueId.issueId, listOf(articleId), Preferences.getPrenlyToken() != null) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .to(autodispose2.AutoDispose.autoDisposable(autodispose2.androidx.lifecycle.AndroidLifecycleScopeProvider.from(this)))
            .subscribe({ result ->
                val article = result.data?.firstOrNull()
                // A null or empty data list shows the request-failed snackbar, while a thrown
                // error is only logged.
                if (article != null) textView.text = article.name
                else SnackBarHelper.showSnackBar(getString(R.string.toastmsg_request_failed))
            }, { Timber.w(it) })
    }

    override fun finish() {
        // The value -1 marks a missing article id, and takeIf turns it into null, so
        // ReaderModeDelegate leaves the result as it is. The result has to be set before
        // super.finish() to be delivered.
        readerModeDelegate.setActivityResult(intent.getIntExtra(ARG_ARTICLE_ID, -1).takeIf { it != -1 })
        super.finish()
    }

    companion object {
        private const val ARG_CONTEXT_ISSUE_ID = "context_issue_id"
        private const val ARG_ISSUE_ID = "issue_id"
        private const val ARG_ARTICLE_ID = "article_id"
        private const val ARG_SUB_ARTICLE_ID = "sub_article_id"

        @JvmStatic
        fun buildActivityIntent(
            context: Context,
            contextIssueIdentifier: IssueIdentifier,
            issueIdentifier: IssueIdentifier,
            articleId: Int,
            subArticleId: Int?
        ): Intent = Intent(context, ArticleReaderActivity::class.java)
            .putExtra(ARG_CONTEXT_ISSUE_ID, contextIssueIdentifier)
            .putExtra(ARG_ISSUE_ID, issueIdentifier)
            .putExtra(ARG_ARTICLE_ID, articleId)
            .apply { subArticleId?.let { putExtra(ARG_SUB_ARTICLE_ID, it) } }
    }
}
