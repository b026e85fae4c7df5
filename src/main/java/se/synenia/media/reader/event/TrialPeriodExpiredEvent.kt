package se.synenia.media.reader.event

import se.synenia.domain.model.IssueIdentifier

/** The trial period ended before the issue could be read. */
class TrialPeriodExpiredEvent(@JvmField val mIssueIdentifier: IssueIdentifier)
