package se.synenia.media.reader.utils

import se.synenia.domain.model.Issue
import se.synenia.domain.model.Title
import se.synenia.media.reader.database.TitleCache

/**
 * Null when TitleCache has no title with the issue's titleId.
 */
object IssueTitleFinder {
    /** The title the issue belongs to, when the titles are loaded. */
    fun getTitleForIssue(issue: Issue): Title? = TitleCache.getTitle(issue.titleId)
}
