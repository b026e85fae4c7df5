/*
 * A ListAdapter whose DIFF callback lets it diff each submitted queue list off the main thread. It
 * inflates one audio_queue_item row per entry, binds the row's title and subtitle, and on a tap
 * passes the row's queueId to onItemClicked.
 */
package se.synenia.media.reader.activity

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import se.synenia.media.reader.R
import se.synenia.media.reader.audio.AudioPlayerView.AudioQueueItemModel

/** The rows of the audio queue (title and subtitle); a tapped row is reported by its queue id. */
class AudioQueueAdapter(private val onItemClicked: (Long) -> Unit) :
    ListAdapter<AudioQueueItemModel, AudioQueueAdapter.ViewHolder>(DIFF) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.audio_queue_item_title)
        val subtitle: TextView = view.findViewById(R.id.audio_queue_item_subtitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.audio_queue_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position)
        holder.title.text = item.title
        holder.subtitle.text = item.subtitle
        holder.itemView.setOnClickListener { onItemClicked(item.queueId) }
    }

    /**
     * Maps an adapter position to its queue id for callers that work by position, such as swipe or
     * drag handlers. The position must lie within the current list.
     */
    fun queueItemIdForItemPosition(position: Int): Long = getItem(position).queueId

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<AudioQueueItemModel>() {
            // Rows count as the same entry when their queueId matches. areContentsTheSame then
            // compares the models with ==, so any difference the model's equals sees causes the
            // row to be bound again.
            override fun areItemsTheSame(oldItem: AudioQueueItemModel, newItem: AudioQueueItemModel) = oldItem.queueId == newItem.queueId

            override fun areContentsTheSame(oldItem: AudioQueueItemModel, newItem: AudioQueueItemModel) = oldItem == newItem
        }
    }
}
