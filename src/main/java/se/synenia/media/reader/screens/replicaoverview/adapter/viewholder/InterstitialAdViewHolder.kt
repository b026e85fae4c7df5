/*
 * Binds an interstitial ad row: its selection, a label with the page the ad follows, and a click
 * that hands the item back.
 */
package se.synenia.media.reader.screens.replicaoverview.adapter.viewholder

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import se.synenia.media.reader.R
import se.synenia.media.reader.screens.replicaoverview.adapter.items.InterstitialAdItem

/** An interstitial ad's row, after the page it follows. */
class InterstitialAdViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val label: TextView = view.findViewById(R.id.interstitial_ad_label)

    fun bind(item: InterstitialAdItem, isSelected: Boolean, clickListener: (InterstitialAdItem) -> Unit) {
        itemView.isSelected = isSelected
        // The page number fills the string resource's placeholder.
        label.text = itemView.context.getString(R.string.replica_overview_ad_after_page, item.pageNumber)
        // The listener is set again on each bind, so a recycled row reports the item it now shows.
        itemView.setOnClickListener { clickListener(item) }
    }
}
