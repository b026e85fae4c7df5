/*
 * Holds the views of layout activity_replica, each found by id once in bind and kept as a
 * read-only property. The constructor is private, so bind is the only way to build a binding. bind
 * takes a root that is already inflated; this class never inflates the layout itself.
 */
package se.synenia.media.reader.databinding

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import se.synenia.media.reader.R
import se.synenia.media.reader.audio.AudioMaxiPlayerView
import se.synenia.media.reader.widget.MagicLayout

/** The views of layout activity_replica. */
class ActivityReplicaBinding private constructor(
    val root: View,
    val viewPager: ViewPager2,
    val replicaLayout: MagicLayout,
    val closeButton: View,
    val nextPageView: View,
    val prevPageView: View,
    val audioPlayerMaxi: AudioMaxiPlayerView,
    val audioPlayerButton: View,
    val progressBar: View,
    val contentProgressBar: View,
    val replicaOverviewButton: View,
    val shareButton: View,
    val pagenumLabel: TextView,
    val icReplicaPrev: ImageView,
    val icReplicaNext: ImageView,
    val prevReplicaProgress: ProgressBar,
    val nextReplicaProgress: ProgressBar,
    val replicaBrowseButton: View,
) {
    companion object {
        /**
         * JvmStatic lets Java callers write ActivityReplicaBinding.bind(view) without going
         * through Companion. The lookups below are passed in the constructor's parameter order, so
         * a new view needs a property and a lookup at the same position.
         */
        @JvmStatic
        fun bind(view: View) = ActivityReplicaBinding(
            view,
            view.findViewById(R.id.view_pager),
            view.findViewById(R.id.replica_layout),
            view.findViewById(R.id.close_button),
            view.findViewById(R.id.nextPageView),
            view.findViewById(R.id.prevPageView),
            view.findViewById(R.id.audio_player_maxi),
            view.findViewById(R.id.audio_player_button),
            view.findViewById(R.id.progress_bar),
            view.findViewById(R.id.content_progress_bar),
            view.findViewById(R.id.replica_overview_button),
            view.findViewById(R.id.share_button),
            view.findViewById(R.id.pagenum_label),
            view.findViewById(R.id.ic_replica_prev),
            view.findViewById(R.id.ic_replica_next),
            view.findViewById(R.id.prev_replica_progress),
            view.findViewById(R.id.next_replica_progress),
            view.findViewById(R.id.replica_browse_button),
        )
    }
}
