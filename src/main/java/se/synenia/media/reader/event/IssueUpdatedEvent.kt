package se.synenia.media.reader.event

import se.synenia.domain.model.IssueIdentifier

/** Posted when something about an issue changed, e.g. a newer version of it exists. */
class IssueUpdatedEvent(@JvmField val mAction: Action, @JvmField val mIssueIdentifier: IssueIdentifier) {
    /**
     * NEW_VERSION_EXISTS is the only action.
     */
    enum class Action { NEW_VERSION_EXISTS }
}
