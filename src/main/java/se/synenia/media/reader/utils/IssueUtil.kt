package se.synenia.media.reader.utils

import se.synenia.domain.model.Issue
import se.synenia.domain.model.ReadingMode

/**
 * An issue with neither replica spreads nor articles still counts as REPLICA.
 */
object IssueUtil {
    /** An issue with replica pages is read as a replica; one with articles only, as HTML articles. */
    @JvmStatic
    fun getReadingMode(issue: Issue): ReadingMode =
        if (issue.replicaSpreads.isEmpty() && issue.articles.isNotEmpty()) ReadingMode.HTML else ReadingMode.REPLICA
}
