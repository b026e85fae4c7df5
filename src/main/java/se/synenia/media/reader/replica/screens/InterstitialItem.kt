/*
 * Describes a replica list entry that carries an interstitial ad for a page. Its id is an Int hash
 * of the class name, issue, index and page number, widened to Long.
 */
package se.synenia.media.reader.replica.screens

import se.synenia.domain.model.InterstitialAd
import se.synenia.domain.model.IssueIdentifier
import java.util.Objects

data class InterstitialItem(
        override val index: Int,
        override val issueId: IssueIdentifier,
        val pageNumber : Int,
        val adToShowOnPage: InterstitialAd
) : ReplicaItem {
    override val id: Long
        get() = Objects.hash(InterstitialItem::class.java.name, issueId, index, pageNumber).toLong()

}
