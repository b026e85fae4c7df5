/*
 * Builds the IssueInfo that RepositoryArgMapper saves with an issue: the issue's title and issue
 * ids, its name and its publication date.
 */
package unnamed

import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.IssueInfo
import se.synenia.prenlyapi.api.model.IssueTO

object IssueMappers {
    @JvmStatic
    fun toIssueInfo(issue: IssueTO): IssueInfo =
        IssueInfo(IssueIdentifier(issue.titleId, issue.id), issue.name, issue.publicationDate)
}
