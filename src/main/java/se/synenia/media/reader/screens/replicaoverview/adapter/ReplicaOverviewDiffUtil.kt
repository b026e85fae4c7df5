/*
 * Tells DiffUtil how the overview list changed, so the RecyclerView updates only the rows that
 * really changed. Rows match by type and by identity fields, and contents match by data class
 * equality.
 */
package se.synenia.media.reader.screens.replicaoverview.adapter

import androidx.recyclerview.widget.DiffUtil
import se.synenia.media.reader.screens.replicaoverview.adapter.items.FirstPageItem
import se.synenia.media.reader.screens.replicaoverview.adapter.items.InterstitialAdItem
import se.synenia.media.reader.screens.replicaoverview.adapter.items.OverviewItem
import se.synenia.media.reader.screens.replicaoverview.adapter.items.SpreadItem

/** Compares the overview's new items with the shown ones: the same issue's page or ad is the same item. */
class ReplicaOverviewDiffUtil(
    private val newItems: List<OverviewItem>,
    private val oldItems: List<OverviewItem>,
) : DiffUtil.Callback() {
    override fun getOldListSize() = oldItems.size

    override fun getNewListSize() = newItems.size

    /**
     * A first page matches on its issue, a spread on issue and spreadId, an ad on issue, ad id and
     * page; items of different types never match, so a row that changes type becomes a removal
     * plus an insert.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        val old = oldItems[oldItemPosition]
        val new = newItems[newItemPosition]
        return when {
            old is FirstPageItem && new is FirstPageItem -> old.issueIdentifier == new.issueIdentifier
            old is SpreadItem && new is SpreadItem -> old.issueIdentifier == new.issueIdentifier && old.spreadId == new.spreadId
            old is InterstitialAdItem && new is InterstitialAdItem ->
                old.issueIdentifier == new.issueIdentifier && old.ad.id == new.ad.id && old.pageNumber == new.pageNumber
            else -> false
        }
    }

    /**
     * Data class equality, so a change in any field, such as isSelected, isLoading or isExpanded,
     * makes DiffUtil rebind that row.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldItems[oldItemPosition] == newItems[newItemPosition]
}
