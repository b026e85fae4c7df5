/*
 * Binds a spread row: the page-number label, the loading spinner and both thumbnails, with each
 * page reporting its own number through one PageClickListener.
 */
package se.synenia.media.reader.screens.replicaoverview.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import se.synenia.media.reader.R
import se.synenia.media.reader.replica.ReplicaOverviewSpread
import se.synenia.media.reader.screens.replicaoverview.adapter.items.SpreadItem

/** A spread row: the left and right page, each opening its own page. */
class PageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * The row's root view must be a ReplicaOverviewSpread; the cast throws for any other layout.
     */
    private val spread = view as ReplicaOverviewSpread
    private val leftPage: ImageView = view.findViewById(R.id.left_page)
    private val rightPage: ImageView = view.findViewById(R.id.right_page)
    private val label: TextView = view.findViewById(R.id.page_label)
    private val progress: View = view.findViewById(R.id.spread_progress)

    fun bind(item: SpreadItem, isSelected: Boolean, pageClickListener: PageClickListener) {
        itemView.isSelected = isSelected
        // Equal page numbers mean a single page and show one number; otherwise an en-dash range,
        // e.g. left 4 and right 5 give "4–5".
        label.text = if (item.leftPageNumber == item.rightPageNumber) "${item.leftPageNumber}" else "${item.leftPageNumber}–${item.rightPageNumber}"
        progress.visibility = if (item.isLoading) View.VISIBLE else View.GONE
        spread.showThumbnail(leftPage, item.leftImage)
        spread.showThumbnail(rightPage, item.rightImage)
        // Both sides report the same spread id but their own page number, so the reader can open
        // the exact page tapped.
        leftPage.setOnClickListener { pageClickListener.onPageClick(item.issueIdentifier, item.spreadId, item.leftPageNumber) }
        rightPage.setOnClickListener { pageClickListener.onPageClick(item.issueIdentifier, item.spreadId, item.rightPageNumber) }
    }
}
