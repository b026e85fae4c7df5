/*
 * Shows the playback state as a mini bar with an expandable maxi player above it. The owner wires
 * its callbacks through the setOn… methods, most of which just hand the listener to the maxi
 * player. It then pushes each new AudioPlayerModel through updatePlayerModel, which fills the mini
 * bar and passes the same model on to the maxi player. Whether the whole view is visible comes
 * from the model's player state. Hiding for scrolling is only a translation and fade, tracked by
 * hiddenByAnimation.
 */
package se.synenia.media.reader.audio

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import se.synenia.media.reader.R

/** A screen that hosts the audio player and lets its content show or hide it. */
interface AudioPlayerHost {
    fun showAudioPlayer()

    fun hideAudioPlayer()
}

/**
 * The audio player of a screen: a mini player bar (cover, title, subtitle, remaining time, play or
 * pause, close) that opens the maxi player (AudioMaxiPlayerView) when tapped. It is shown while
 * the player is active, and the host may slide it away while its content scrolls.
 */
class AudioPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Everything both players draw; a new instance replaces the whole state on each update.
     */
    data class AudioPlayerModel(
        val currentlyPlayingMediaId: String,
        val playerState: PlayerState,
        val formattedTimeDuration: String,
        val title: String,
        val maxPlayerSubtitle: MaximizedStateSubtitle,
        val miniPlayerSubtitle: String,
        val imageData: ImageData?,
        val queueItems: List<AudioQueueItemModel>,
        val hasPreviousInPlaylist: Boolean,
        val hasNextInPlaylist: Boolean,
        val duration: Int? = null,
        val position: Int? = null,
        val statusBarColor: Int? = null,
    ) {
        sealed class PlayerState {
            /** Nothing plays; the player stays on screen only when shouldDisplay. */
            data class Idle(val shouldDisplay: Boolean) : PlayerState()

            data object Loading : PlayerState()

            data object Playing : PlayerState()

            data object Error : PlayerState()

            /**
             * Idle(false) gives false and Idle(true) gives true, while Loading, Playing and Error
             * always count as active.
             */
            val isActive: Boolean get() = (this as? Idle)?.shouldDisplay ?: true
            val isPlaying: Boolean get() = this == Playing
            val isLoading: Boolean get() = this == Loading
            val isError: Boolean get() = this == Error
        }

        /** Shown before and after the duration in the maxi player: "issue title / 3 min / section". */
        data class MaximizedStateSubtitle(val issueTitle: String, val sectionDescription: String)
    }

    data class AudioQueueItemModel(val queueId: Long, val mediaId: String, val title: String, val subtitle: String, val imageData: ImageData?)

    private val miniPlayer: View
    private val miniTitle: TextView
    private val miniSubtitle: TextView
    private val miniTime: TextView
    private val miniCover: ImageView
    private val miniControlButton: View
    private val miniCloseButton: View
    val maxiPlayer: AudioMaxiPlayerView

    /**
     * The last model shown, kept so the next update can tell whether the cover changed.
     */
    private var model: AudioPlayerModel? = null
    /**
     * Set by animateHide and cleared by animateAppear; the view stays VISIBLE while hidden this
     * way.
     */
    private var hiddenByAnimation = false

    init {
        LayoutInflater.from(context).inflate(R.layout.audio_player_view, this, true)
        miniPlayer = findViewById(R.id.audio_player_mini)
        miniTitle = findViewById(R.id.audio_player_mini_title)
        miniSubtitle = findViewById(R.id.audio_player_mini_subtitle)
        miniTime = findViewById(R.id.audio_player_mini_time)
        miniCover = findViewById(R.id.audio_player_mini_cover)
        miniControlButton = findViewById(R.id.audio_player_mini_control_button)
        miniCloseButton = findViewById(R.id.audio_player_mini_close_button)
        maxiPlayer = findViewById(R.id.audio_player_maxi)
        // The maxi player opens on top of the mini bar; its own close button only hides it again.
        miniPlayer.setOnClickListener { maxiPlayer.visibility = View.VISIBLE }
        maxiPlayer.setAudioPlayerMaxiCloseClickListener { maxiPlayer.visibility = View.GONE }
        // Starts hidden until an update carries an active player state.
        visibility = View.GONE
    }

    /**
     * One listener serves the play or pause button of both players.
     */
    fun setOnControlButtonClicked(listener: () -> Unit) {
        miniControlButton.setOnClickListener { listener() }
        maxiPlayer.setOnControlButtonClickListener(listener)
    }

    fun setOnCloseButtonClicked(listener: () -> Unit) {
        miniCloseButton.setOnClickListener { listener() }
    }

    fun setOnSkipBackClicked(listener: () -> Unit) = maxiPlayer.setOnSkipBackClicked(listener)

    fun setOnSkipForwardClicked(listener: () -> Unit) = maxiPlayer.setOnSkipForwardClicked(listener)

    fun setOnNextClicked(listener: () -> Unit) = maxiPlayer.setOnNextClicked(listener)

    fun setOnPreviousClicked(listener: () -> Unit) = maxiPlayer.setOnPreviousClicked(listener)

    fun setOnSeekToListener(listener: (Int) -> Unit) = maxiPlayer.setOnSeekToListener(listener)

    fun setOnQueueItemDismissedListener(listener: (Long) -> Unit) {
        maxiPlayer.onQueueItemSwipedToDismissListener = listener
    }

    fun setClearQueueListener(listener: () -> Unit) {
        maxiPlayer.onClearQueueItemsClickedListener = listener
    }

    fun setOnQueueItemClickedListener(listener: (Long) -> Unit) {
        maxiPlayer.onQueueItemClickedListener = listener
    }

    fun updatePlayerModel(model: AudioPlayerModel) {
        val previousImage = this.model?.imageData
        this.model = model
        // An inactive state hides the whole view and also closes the maxi player, so it cannot
        // reappear expanded when playback becomes active again.
        visibility = if (model.playerState.isActive) View.VISIBLE else View.GONE
        if (!model.playerState.isActive) maxiPlayer.visibility = View.GONE
        miniTitle.text = model.title
        miniSubtitle.text = model.miniPlayerSubtitle
        miniTime.text = model.formattedTimeDuration
        miniControlButton.isActivated = model.playerState.isPlaying
        // INVISIBLE rather than GONE keeps the bar's layout from shifting while loading.
        miniControlButton.visibility = if (model.playerState.isLoading) View.INVISIBLE else View.VISIBLE
        // The cover is reloaded only when the image data differs from the previous model's, so
        // frequent updates such as time changes do not restart the load.
        if (model.imageData != previousImage) {
            when (val image = model.imageData) {
                is ImageData.PrenlyImage -> Glide.with(this).load(image.issueMedia).into(miniCover)
                is ImageData.ImageUrl -> Glide.with(this).load(image.url).into(miniCover)
                // No image shows the headphones placeholder.
                null -> miniCover.setImageResource(R.drawable.ic_audio_headphones)
            }
        }
        maxiPlayer.updatePlayerModel(model)
    }

    /** Back to the mini player, in view. */
    fun resetUiState() {
        // Clears hiddenByAnimation through animateAppear.
        maxiPlayer.visibility = View.GONE
        animateAppear()
    }

    /** Collapses the open maxi player if it is expanded, or else closes it; returns true when the press was used. */
    fun onBackPressed(): Boolean {
        // With the maxi player closed, the press is left to the screen.
        if (maxiPlayer.visibility != View.VISIBLE) return false
        // The maxi player may use the press itself first; only if it does not is the maxi player
        // hidden.
        if (maxiPlayer.onBackPressed()) return true
        maxiPlayer.visibility = View.GONE
        return true
    }

    fun isHiddenByAnimation(): Boolean = hiddenByAnimation

    fun animateHide() {
        hiddenByAnimation = true
        // coerceAtLeast(1f) still moves the view when it has no height yet (0 before layout);
        // alpha 0 makes it unseen either way.
        animate().translationY(height.toFloat().coerceAtLeast(1f)).alpha(0f).start()
    }

    fun animateAppear() {
        hiddenByAnimation = false
        animate().translationY(0f).alpha(1f).start()
    }
}
