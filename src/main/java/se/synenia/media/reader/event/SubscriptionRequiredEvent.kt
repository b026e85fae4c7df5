package se.synenia.media.reader.event

import se.synenia.domain.model.IssueIdentifier

/** The issue can only be read with a subscription. */
class SubscriptionRequiredEvent(@JvmField val mIssueIdentifier: IssueIdentifier)
