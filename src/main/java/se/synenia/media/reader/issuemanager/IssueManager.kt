/*
 * IssueManager hands out issue lists and whole issues as Rx streams. PrenlyIssueManager implements
 * it by delegating to the repository that its function returns, which is asked for anew on each
 * call. The shared instance from getInstance is created lazily on first use. It reads the
 * repository from RepositoryFactory on every call, so it follows whichever repository that factory
 * currently gives.
 */
package se.synenia.media.reader.issuemanager

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import se.synenia.domain.model.Issue
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.IssueInfo
import se.synenia.domain.model.Repository
import se.synenia.domain.model.net.DataResult
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryFactory

/** Issues as the backend lists them. */
interface IssueManager {
    /** The newest issues of a title, newest first. */
    fun requestLatestIssuesStream(titleId: Int, limit: Int): Observable<DataResult<List<IssueInfo>>>

    /** The issue with its spreads and inserts, fetched on an IO thread. */
    fun loadIssue(issueIdentifier: IssueIdentifier): Observable<DataResult<Issue>>
}

class PrenlyIssueManager(private val repository: () -> Repository) : IssueManager {

    override fun requestLatestIssuesStream(titleId: Int, limit: Int): Observable<DataResult<List<IssueInfo>>> =
        repository().requestLatestIssues(titleId, limit)

    override fun loadIssue(issueIdentifier: IssueIdentifier): Observable<DataResult<Issue>> =
        Observable.fromCallable { repository().requestIssue(issueIdentifier, Preferences.getPrenlyToken() != null) }
            .subscribeOn(Schedulers.io())

    companion object {
        private val shared by lazy { PrenlyIssueManager { RepositoryFactory.obtainRepo() } }

        @JvmStatic
        fun getInstance(): IssueManager = shared
    }
}
