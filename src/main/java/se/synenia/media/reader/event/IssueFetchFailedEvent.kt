package se.synenia.media.reader.event

import se.synenia.domain.model.IssueIdentifier

/** Fetching the issue failed. */
class IssueFetchFailedEvent(@JvmField val mIssueIdentifier: IssueIdentifier)
