package se.synenia.media.reader.replica.screens

import java.util.Objects
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.ReplicaPage
import se.synenia.domain.model.ReplicaSpread

/** One page of the reader's pager: a spread (or one of its pages), an interstitial ad or the attachments. */
interface ReplicaItem {
    /** The spread's index in its issue. */
    val index: Int
    val issueId: IssueIdentifier
    /**
     * The class name is mixed in so that items of different kinds at the same index get different
     * ids; the pager needs these ids to stay stable.
     */
    val id: Long
        get() = Objects.hash(javaClass.name, issueId, index).toLong()
}

/** A spread with the pages shown of it: both in spread mode, one in page mode. */
data class ReplicaSpreadItem(
    override val index: Int,
    override val issueId: IssueIdentifier,
    val spread: ReplicaSpread,
    val pages: List<ReplicaPage>,
) : ReplicaItem {
    /**
     * Uses the spread id and the shown page numbers, so one spread in spread mode and in page mode
     * gets distinct ids.
     */
    override val id: Long
        get() = Objects.hash(ReplicaSpreadItem::class.java.name, issueId, spread.id, pages.map { it.pageNumber }).toLong()
}
