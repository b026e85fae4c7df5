package se.synenia.media.reader.issuemanager

import io.reactivex.rxjava3.core.Observable
import se.synenia.domain.model.IssueInfo
import se.synenia.domain.model.Repository
import se.synenia.domain.model.net.DataResult
import se.synenia.media.reader.utils.RepositoryFactory

/** Issues as the backend lists them. */
interface IssueManager {
    /** The newest issues of a title, newest first. */
    fun requestLatestIssuesStream(titleId: Int, limit: Int): Observable<DataResult<List<IssueInfo>>>
}

class PrenlyIssueManager(private val repository: () -> Repository) : IssueManager {

    override fun requestLatestIssuesStream(titleId: Int, limit: Int): Observable<DataResult<List<IssueInfo>>> =
        repository().requestLatestIssues(titleId, limit)

    companion object {
        private val shared by lazy { PrenlyIssueManager { RepositoryFactory.obtainRepo() } }

        @JvmStatic
        fun getInstance(): IssueManager = shared
    }
}
