package se.synenia.media.reader.screens.replicaoverview.state

import se.synenia.domain.model.Issue
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.ReplicaSpread

/** The bookmark bar: the hovered bookmark's name and whether there is one after and before it. */
data class BookmarkNavigatorState(val name: String, val hasNext: Boolean, val hasPrevious: Boolean)

/**
 * A spread together with the issue it belongs to and that issue's identifier.
 */
class SpreadWithIdentifierItem(val issueIdentifier: IssueIdentifier, val issue: Issue, val spread: ReplicaSpread)
