/*
 * Carries an issue id and index as a ReplicaItem, plus an attachment index and two InsertIssue
 * lists, the second empty unless given.
 */
package se.synenia.media.reader.replica.screens

import se.synenia.domain.model.InsertIssue
import se.synenia.domain.model.IssueIdentifier

data class ReplicaAttachmentItem(
    override val issueId: IssueIdentifier,
    override val index: Int,
    val attachmentIndex: Int,
    val attachments1: List<InsertIssue>,
    val attachments2: List<InsertIssue> = emptyList()
) : ReplicaItem
