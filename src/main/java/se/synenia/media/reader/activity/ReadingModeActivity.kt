package se.synenia.media.reader.activity

import se.synenia.domain.model.Issue
import se.synenia.domain.model.IssueIdentifier

/** Base of the screens that show an open issue. */
abstract class ReadingModeActivity(contentLayoutId: Int) : BaseFragmentActivity(contentLayoutId) {

    /** An issue and the issue it was opened inside, or null when it was opened on its own. */
    class IssueContainer(val issue: Issue, val contextIssueIdentifier: IssueIdentifier?)
}
