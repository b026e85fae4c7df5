package se.synenia.media.reader.replica.screens

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * The reader's pages as fragments. [scrollPos] tells a new spread fragment which edge to open at,
 * from its position in the pager.
 */
class ReplicaPagerAdapter(
    activity: FragmentActivity,
    private val scrollPos: (Int) -> ReplicaSpreadFragment.ScrollPos
) : FragmentStateAdapter(activity) {

    private var items: List<ReplicaItem> = emptyList()

    /** Shows [newItems]; [onSubmitted] runs once the pager holds them. */
    fun submit(newItems: List<ReplicaItem>, onSubmitted: () -> Unit = {}) {
        // Equal lists skip the reload, so the pager keeps its fragments and position.
        if (newItems != items) {
            items = newItems
            // A full reload; getItemId and containsItem let the pager keep the fragments whose id
            // is still present.
            notifyDataSetChanged()
        }
        onSubmitted()
    }

    override fun getItemCount(): Int = items.size

    /**
     * FragmentStateAdapter matches fragments to positions by these ids, so they must follow the
     * item, not the position.
     */
    override fun getItemId(position: Int): Long = items[position].id

    override fun containsItem(itemId: Long): Boolean = items.any { it.id == itemId }

    override fun createFragment(position: Int): Fragment = when (val item = items[position]) {
        is InterstitialItem -> InterstitialFragment.newInstance(position, item.adToShowOnPage.id, item.issueId.titleId)
        is ReplicaAttachmentItem -> ReplicaAttachmentsFragment.newInstance(item.id)
        else -> ReplicaSpreadFragment.newInstance(item.id, scrollPos(position))
    }
}
