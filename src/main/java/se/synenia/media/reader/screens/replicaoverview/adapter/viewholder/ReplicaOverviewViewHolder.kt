/*
 * Binds the row that heads an issue: optional title, first-page thumbnail with its number and
 * spinner, and a show or hide toggle. Taps on the thumbnail go to a PageClickListener, and taps on
 * the toggle go to a ShowHideClickListener chosen by the item's isExpanded.
 */
package se.synenia.media.reader.screens.replicaoverview.adapter.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.R
import se.synenia.media.reader.replica.ReplicaOverviewSpread
import se.synenia.media.reader.screens.replicaoverview.adapter.items.FirstPageItem

/** An issue's row: its title, its first page and the toggle that shows or hides its pages. */
class ReplicaOverviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val title: TextView = view.findViewById(R.id.issue_title)
    private val page: ReplicaOverviewSpread = view.findViewById(R.id.first_page)
    private val image: ImageView = view.findViewById(R.id.first_page_image)
    private val label: TextView = view.findViewById(R.id.first_page_label)
    private val progress: View = view.findViewById(R.id.first_page_progress)
    private val toggle: TextView = view.findViewById(R.id.show_hide_pages)

    /**
     * Takes non-null identifiers; the item's issueIdentifier is never null.
     */
    interface ShowHideClickListener {
        fun showIssues(issueIdentifier: IssueIdentifier)
        fun hideIssues(issueIdentifier: IssueIdentifier)
    }

    fun bind(item: FirstPageItem, isSelected: Boolean, showHideClickListener: ShowHideClickListener, pageClickListener: PageClickListener) {
        // Selection is set on the page view, not on the whole row as in the other holders.
        page.isSelected = isSelected
        // GONE rather than hidden, so a row without a title takes no space for it.
        title.visibility = if (item.showTitle) View.VISIBLE else View.GONE
        title.text = item.titleName
        label.text = "${item.pageNumber}"
        progress.visibility = if (item.isLoading) View.VISIBLE else View.GONE
        page.showThumbnail(image, item.image)
        image.setOnClickListener { pageClickListener.onPageClick(item.issueIdentifier, item.spreadId, item.pageNumber) }
        // Text and click both follow the bound item's isExpanded: an expanded issue offers hide
        // and calls hideIssues, a collapsed one offers show and calls showIssues. The item is not
        // changed here, so the label flips only when a new item is bound.
        toggle.setText(if (item.isExpanded) R.string.replica_overview_hide_pages else R.string.replica_overview_show_pages)
        toggle.setOnClickListener {
            if (item.isExpanded) showHideClickListener.hideIssues(item.issueIdentifier) else showHideClickListener.showIssues(item.issueIdentifier)
        }
    }
}
