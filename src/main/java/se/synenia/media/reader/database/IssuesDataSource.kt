package se.synenia.media.reader.database

import se.synenia.domain.model.IssueInfo

/** The issues the app knows of (IssueInfoCache), as lists per title. */
object IssuesDataSource {
    /** The [count] newest issues of each title, newest first, by title id. */
    fun getLatestIssues(count: Int): Map<Int, List<IssueInfo>> =
        IssueInfoCache.all().groupBy { it.identifier.titleId }
            .mapValues { (_, issues) -> issues.sortedByDescending { it.publicationDate }.take(count) }
}
