/*
 * Fills the replica overview list from a list of OverviewItem objects. setItems diffs the new list
 * against the current one, sends the changes to RecyclerView and then replaces the backing list.
 * getItemViewType maps each item class to a view type, onCreateViewHolder turns that type into a
 * layout and holder, and onBindViewHolder casts the item to the class that holder expects. Page
 * and issue callbacks pass through fixed forwarding objects, so listeners set later still reach
 * holders that were bound earlier.
 */
package se.synenia.media.reader.screens.replicaoverview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.R
import se.synenia.media.reader.replica.ReplicaOverviewSpread
import se.synenia.media.reader.screens.replicaoverview.adapter.items.FirstPageItem
import se.synenia.media.reader.screens.replicaoverview.adapter.items.InterstitialAdItem
import se.synenia.media.reader.screens.replicaoverview.adapter.items.OverviewItem
import se.synenia.media.reader.screens.replicaoverview.adapter.items.SpreadItem
import se.synenia.media.reader.screens.replicaoverview.adapter.viewholder.InterstitialAdViewHolder
import se.synenia.media.reader.screens.replicaoverview.adapter.viewholder.PageClickListener
import se.synenia.media.reader.screens.replicaoverview.adapter.viewholder.PageViewHolder
import se.synenia.media.reader.screens.replicaoverview.adapter.viewholder.ReplicaOverviewViewHolder

/**
 * A [RecyclerView.Adapter] that supports a [FirstPageItem], pages in a [SpreadItem]
 * and an [InterstitialAdItem].
 */
class ReplicaOverviewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var pageClickListener: PageClickListener? = null
    private var issueHandlerListener: IssueHandlerListener? = null
    /**
     * Holders keep this object, which reads pageClickListener only when a click happens, so
     * setting or clearing the listener takes effect without rebinding; while the listener is null,
     * clicks are dropped.
     */
    private val internalPageClickListener: PageClickListener = PageClickListener { identifier, spreadId, pageNumber ->
        pageClickListener?.onPageClick(identifier, spreadId, pageNumber)
    }

    /**
     * Works the same way as the page forwarder, reading issueHandlerListener at click time and
     * passing the identifier to a listener that also accepts null.
     */
    private val showHideIssueListener: ReplicaOverviewViewHolder.ShowHideClickListener = object : ReplicaOverviewViewHolder.ShowHideClickListener {
        override fun showIssues(issueIdentifier: IssueIdentifier) {
            issueHandlerListener?.showIssues(issueIdentifier)
        }

        override fun hideIssues(issueIdentifier: IssueIdentifier) {
            issueHandlerListener?.hideIssues(issueIdentifier)
        }

    }
    /**
     * Holders get this lambda directly, not through a forwarder, so a replacement reaches only
     * holders bound after the change.
     */
    private var interstitialAdClickListener: (InterstitialAdItem) -> Unit = {}

    fun setInterstitialAdClickListener(listener: ((InterstitialAdItem) -> Unit)?) {
        interstitialAdClickListener = listener ?: {}
    }

    /**
     * Only setItems changes this list, and every position-based method reads from it.
     */
    private val items: MutableList<OverviewItem> = ArrayList()

    companion object {
        private const val VIEW_TYPE_REPLICA_PAGE = 1
        private const val VIEW_TYPE_REPLICA_ISSUE_INFO = 2
        private const val VIEW_TYPE_INTERSTITIAL_AD = 3
    }

    fun setItems(items: List<OverviewItem>) {
        // The diff reads this.items as the old list, so it must run before the list is cleared;
        // clearing first would diff against an empty list and report every row as newly inserted.
        val diffResult = DiffUtil.calculateDiff(ReplicaOverviewDiffUtil(items, this.items))
        diffResult.dispatchUpdatesTo(AdapterListUpdateCallback(this))
        this.items.clear()
        this.items.addAll(items)
    }

    /**
     * Returns null when the index is out of range, for example -1 or items.size, instead of
     * throwing.
     */
    fun getItemAt(index: Int): OverviewItem? {
        return if (index in items.indices) {
            items[index]
        } else {
            null
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * SpreadItem and FirstPageItem each get their own type, and every other item class falls to
     * the interstitial ad type.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position]) {
            is SpreadItem -> VIEW_TYPE_REPLICA_PAGE
            is FirstPageItem -> VIEW_TYPE_REPLICA_ISSUE_INFO
            else -> VIEW_TYPE_INTERSTITIAL_AD
        }
    }

    /**
     * The holder's class decides which item class is cast at this position. This works because
     * getItemViewType and onCreateViewHolder pair the same classes, for example SpreadItem to type
     * 1 to PageViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PageViewHolder) {
            val item = items[position] as SpreadItem
            holder.bind(item, item.isSelected, internalPageClickListener)
        } else if (holder is ReplicaOverviewViewHolder) {
            val item = items[position] as FirstPageItem
            holder.bind(item, item.isSelected, showHideIssueListener, internalPageClickListener)
        } else if (holder is InterstitialAdViewHolder) {
            val item = items[position] as InterstitialAdItem
            holder.bind(item, item.isSelected, interstitialAdClickListener)
        }
    }

    /**
     * Type 2 gives the issue title holder and type 3 the ad holder; any other value, including
     * type 1, inflates a spread page.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view: View
        return when (viewType) {
            VIEW_TYPE_REPLICA_ISSUE_INFO -> {
                view = layoutInflater.inflate(R.layout.item_replica_issue_title, parent, false)
                ReplicaOverviewViewHolder(view)
            }
            VIEW_TYPE_INTERSTITIAL_AD -> {
                view = layoutInflater.inflate(R.layout.replica_overview_interstitial_ad, parent, false)
                InterstitialAdViewHolder(view)
            }
            else -> {
                view =
                    layoutInflater.inflate(R.layout.replica_overview_spread, parent, false)
                PageViewHolder(view)
            }
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // The cast requires the spread layout's root view to be a ReplicaOverviewSpread; recycle()
        // runs as the holder returns to the pool.
        if (holder is PageViewHolder) {
            (holder.itemView as ReplicaOverviewSpread).recycle()
        }
    }

    fun setIssueHandlerListener(issueHandlerListener: IssueHandlerListener?) {
        this.issueHandlerListener = issueHandlerListener
    }

    interface IssueHandlerListener {
        fun showIssues(issueIdentifier: IssueIdentifier?)
        fun hideIssues(issueIdentifier: IssueIdentifier?)
    }

    fun setPageClickListener(pageClickListener: PageClickListener?) {
        this.pageClickListener = pageClickListener
    }
}
