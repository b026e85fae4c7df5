package se.synenia.media.reader.event

import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.model.IssueProgressRecord

/** Download progress of an issue; a null record means no download is running. */
class IssueProgressUpdateEvent(
    @JvmField val mIssueIdentifier: IssueIdentifier,
    @JvmField val mProgressRecord: IssueProgressRecord?
)
