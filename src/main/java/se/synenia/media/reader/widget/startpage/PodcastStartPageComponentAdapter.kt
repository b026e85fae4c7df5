/*
 * Shows the podcast strip's episode cards in a RecyclerView list and turns taps into callbacks.
 * The look comes from one ItemStyleParameters, applied as each holder is created; binding fills
 * only the episode's texts, image and player flags. Each toggle callback receives the card as
 * bound plus the wanted new state, which is the inverse of the card's current flag. New lists are
 * compared by DiffUtil: the episode and podcast slugs identify a card, and any field change, such
 * as a flag flip, rebinds it.
 */
package se.synenia.media.reader.widget.startpage

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import se.synenia.media.reader.R

/**
 * The podcast strip's episode cards. A card's play button plays or pauses it (true: play), its
 * queue button queues or unqueues it (true: queue), and a tap elsewhere opens it.
 */
class PodcastStartPageComponentAdapter(
    private val style: ItemStyleParameters,
    private val onPlayToggle: (PodcastEpisodeItem, Boolean) -> Unit,
    private val onOpen: (PodcastEpisodeItem) -> Unit,
    private val onQueueToggle: (PodcastEpisodeItem, Boolean) -> Unit,
) : ListAdapter<PodcastEpisodeItem, PodcastStartPageComponentAdapter.ViewHolder>(Diff) {

    /**
     * Colours are packed ARGB ints used as given; imageIsCover chooses cropping the image to fill
     * its view over fitting the whole image inside it.
     */
    data class ItemStyleParameters(
        val backgroundColor: Int,
        val imageBackgroundColor: Int,
        val titleTextColor: Int,
        val headerTextColor: Int,
        val descriptionTextColor: Int,
        val playIconColor: Int,
        val queueIconColor: Int,
        val imageIsCover: Boolean,
    )

    /**
     * Looks the views up once per inflated card, so binding does no findViewById calls.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.podcast_episode_image)
        val podcastTitle: TextView = view.findViewById(R.id.podcast_episode_podcast_title)
        val title: TextView = view.findViewById(R.id.podcast_episode_title)
        val description: TextView = view.findViewById(R.id.podcast_episode_description)
        val play: ImageButton = view.findViewById(R.id.podcast_episode_play)
        val loading: ProgressBar = view.findViewById(R.id.podcast_episode_loading)
        val queue: ImageButton = view.findViewById(R.id.podcast_episode_queue)
    }

    /**
     * Styling is set here and not in binding because it is fixed for the adapter's life, so
     * recycled holders keep it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.start_page_component_podcast_item, parent, false))
        holder.itemView.setBackgroundColor(style.backgroundColor)
        holder.image.setBackgroundColor(style.imageBackgroundColor)
        holder.image.scaleType = if (style.imageIsCover) ImageView.ScaleType.CENTER_CROP else ImageView.ScaleType.FIT_CENTER
        holder.podcastTitle.setTextColor(style.headerTextColor)
        holder.title.setTextColor(style.titleTextColor)
        holder.description.setTextColor(style.descriptionTextColor)
        holder.play.imageTintList = ColorStateList.valueOf(style.playIconColor)
        holder.queue.imageTintList = ColorStateList.valueOf(style.queueIconColor)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val episode = getItem(position)
        holder.podcastTitle.text = episode.podcastTitle
        holder.title.text = episode.title
        holder.description.text = episode.description
        Glide.with(holder.image).load(episode.imageUrl).placeholder(R.drawable.podcast_image).into(holder.image)
        // While audio loads, the play button is INVISIBLE and keeps its layout space, so the card
        // does not reflow; the spinner is GONE the rest of the time.
        holder.play.visibility = if (episode.isAudioLoading) View.INVISIBLE else View.VISIBLE
        holder.loading.visibility = if (episode.isAudioLoading) View.VISIBLE else View.GONE
        holder.play.setImageResource(if (episode.isPlaying) R.drawable.ic_podcast_pause else R.drawable.ic_podcast_play)
        holder.play.contentDescription = holder.itemView.context.getString(if (episode.isPlaying) R.string.action_pause else R.string.action_play)
        // A playing card sends false (pause) and a stopped one sends true (play); the lambda
        // captures this bind's item, and a rebind after a state change replaces it.
        holder.play.setOnClickListener { onPlayToggle(episode, !episode.isPlaying) }
        holder.queue.setImageResource(if (episode.isQueued) R.drawable.ic_podcast_queued else R.drawable.ic_podcast_queue)
        holder.queue.contentDescription =
            holder.itemView.context.getString(if (episode.isQueued) R.string.remove_from_playlist else R.string.add_to_playlist)
        holder.queue.setOnClickListener { onQueueToggle(episode, !episode.isQueued) }
        holder.itemView.setOnClickListener { onOpen(episode) }
    }

    private object Diff : DiffUtil.ItemCallback<PodcastEpisodeItem>() {
        /**
         * Identity is the slug pair, so the same episode slug under two podcasts counts as two
         * cards.
         */
        override fun areItemsTheSame(oldItem: PodcastEpisodeItem, newItem: PodcastEpisodeItem) =
            oldItem.slug == newItem.slug && oldItem.podcastSlug == newItem.podcastSlug

        /**
         * Data class equality covers every field, so toggling isPlaying, isQueued or
         * isAudioLoading alone rebinds the card.
         */
        override fun areContentsTheSame(oldItem: PodcastEpisodeItem, newItem: PodcastEpisodeItem) = oldItem == newItem
    }
}
