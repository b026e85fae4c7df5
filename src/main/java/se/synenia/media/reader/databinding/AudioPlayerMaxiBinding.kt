/*
 * Binds the maxi audio player. Inflating its merge layout puts the children straight into the
 * given parent, so that parent becomes the binding's root. The properties are looked up by id in
 * declaration order when the binding is built. The playback controls are bound through
 * AudioPlayerControlsBinding, which takes the view with id audio_controls as its own root and
 * finds the buttons, labels and seek bar inside it.
 */
package se.synenia.media.reader.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import se.synenia.media.reader.R

/** View binding of layout/audio_player_maxi.xml (a merge layout, so its root is the parent). */
class AudioPlayerMaxiBinding private constructor(val root: ViewGroup) {
    /**
     * The nested controls binding is built first, from the audio_controls subview, so its lookups
     * search only inside that subview.
     */
    val audioControls = AudioPlayerControlsBinding.bind(root.findViewById(R.id.audio_controls))
    val audioPlayerCoverImage: ImageView = root.findViewById(R.id.audio_player_cover_image)
    val audioPlayerMaxiCloseButton: View = root.findViewById(R.id.audio_player_maxi_close_button)
    val audioQueueList: RecyclerView = root.findViewById(R.id.audio_queue_list)
    val emptyView: View = root.findViewById(R.id.empty_view)
    val removeAllButton: View = root.findViewById(R.id.remove_all_button)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): AudioPlayerMaxiBinding {
            // A merge layout can only be inflated into a parent with attachment. In that case
            // inflate returns the parent, which is why bind receives parent rather than a new root
            // view.
            inflater.inflate(R.layout.audio_player_maxi, parent)
            return bind(parent)
        }

        // The cast needs a ViewGroup, which holds for the parent that inflate passes in.
        fun bind(view: View) = AudioPlayerMaxiBinding(view as ViewGroup)
    }
}

/** View binding of layout/audio_player_controls.xml. */
class AudioPlayerControlsBinding private constructor(val root: View) {
    val controlButton: View = root.findViewById(R.id.control_button)
    val audioControlsLoadingView: View = root.findViewById(R.id.audio_controls_loading_view)
    val audioPlayerTitle: TextView = root.findViewById(R.id.audio_player_title)
    val audioPlayerSubtitle: TextView = root.findViewById(R.id.audio_player_subtitle)
    val audioPlayerSeekbar: SeekBar = root.findViewById(R.id.audio_player_seekbar)
    val audioPlayerMaxiPrevious: ImageView = root.findViewById(R.id.audio_player_maxi_previous)
    val audioPlayerMaxiNext: ImageView = root.findViewById(R.id.audio_player_maxi_next)
    val audioPlayerMaxiSkipBack: View = root.findViewById(R.id.audio_player_maxi_skip_back)
    val audioPlayerMaxiSkipForward: View = root.findViewById(R.id.audio_player_maxi_skip_forward)
    val audioPlayerMaxiPosition: TextView = root.findViewById(R.id.audio_player_maxi_position)
    val audioPlayerMaxiRemaining: TextView = root.findViewById(R.id.audio_player_maxi_remaining)

    companion object {
        fun bind(view: View) = AudioPlayerControlsBinding(view)
    }
}
