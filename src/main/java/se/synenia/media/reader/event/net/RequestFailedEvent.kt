package se.synenia.media.reader.event.net

import se.synenia.domain.model.IssueIdentifier

/** A network request for an issue failed, mostly for lack of a connection. */
class RequestFailedEvent(val identifier: IssueIdentifier)
