/*
 * A MotionLayout that shows the maximized audio player: playback buttons, a seek bar with time
 * labels, the cover, a subtitle line and a swipeable queue list. Callers attach button callbacks
 * through the setters and push state through updatePlayerModel. updatePlayerModel compares each
 * value with the previous model or the current view contents, so unchanged values are not written
 * again. The scene's transition and state come from the stored orientation and the expanded flag;
 * they are set on attach and again on rotation. The binding and adapter exist only after
 * onFinishInflate, so every setter and model update must come after inflation.
 */
package se.synenia.media.reader.audio

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.window.layout.WindowMetricsCalculator

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.target.FixedSizeDrawable

import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.abs
import kotlin.math.min

import se.synenia.media.reader.R
import se.synenia.media.reader.activity.AudioQueueAdapter
import se.synenia.media.reader.activity.SwipeToDismissItemTouchHelperCallback
import se.synenia.media.reader.base.generic.extension.formatAudioDuration
import se.synenia.media.reader.base.generic.extension.formatSecondsShort
import se.synenia.media.reader.databinding.AudioPlayerMaxiBinding
import se.synenia.media.reader.drawable.TopBottomGradientTransformation

class AudioMaxiPlayerView : MotionLayout {
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
            super(context, attrs, defStyleAttr)

    /**
     * Invoked with the queue item id when a row is tapped. The adapter holds a wrapper that reads
     * this field at click time, so it can be assigned after setup.
     */
    var onQueueItemClickedListener: ((queueItemId: Long) -> Unit)? = null
    /**
     * Invoked with the id the adapter maps from the swiped row's position.
     */
    var onQueueItemSwipedToDismissListener: ((queueItemId: Long) -> Unit)? = null
    var onClearQueueItemsClickedListener: (() -> Unit)? = null

    /**
     * Orientation as a Configuration constant. It is set in onFinishInflate, compared in
     * onConfigurationChanged and read by getTransitionAndState. Any value other than landscape,
     * null included, selects the portrait transitions.
     */
    var orientation: Int? = null

    /**
     * Both lateinit fields are assigned in onFinishInflate. Touching them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: AudioPlayerMaxiBinding
    private lateinit var queueAdapter: AudioQueueAdapter

    /**
     * Created eagerly, so setOnSeekToListener can store its callback whenever it is called.
     */
    private val seekListener = SeekBarListener()

    /**
     * Last model given to updatePlayerModel. Its imageData lets an unchanged cover be skipped, and
     * lets the cover be reloaded after rotation.
     */
    private var currentModel: AudioPlayerView.AudioPlayerModel? = null

    /**
     * Colour of the highlighted section description span in the subtitle.
     */
    private val maximizedForegroundColor = Color.WHITE

    /**
     * Built during construction from the view's resources. It is null when the drawable cannot be
     * loaded.
     */
    private var placeholderDrawableMaxi = buildPlaceholderDrawableMaxi()

    private val coverGradientTransformation: TopBottomGradientTransformation by lazy {
        TopBottomGradientTransformation()
    }

    /**
     * Computed on the first cover load and then kept. Because it is the shorter side of the
     * maximum window, it suits both orientations.
     */
    private val coverWidthMax: Int by lazy {
        getCoverImageMaxSize()
    }

    /**
     * Only the expanded portrait state counts. Expanded landscape does not, so back and close
     * never collapse the landscape layout.
     */
    private val isExpanded: Boolean
        get() {
            val state = getCurrentState()
            return state.isExpanded()
        }

    /**
     * Both orientation checks read the MotionLayout's current state id, not the configuration.
     */
    private val isPortrait: Boolean
        get() {
            val state = getCurrentState()
            return state.isStatePortrait()
        }

    private val isLandscape: Boolean
        get() {
            val state = getCurrentState()
            return state.isStateLandscape()
        }

    /**
     * Loads the scene and jumps straight to its start state without animating. In landscape,
     * getTransitionAndState(false) still returns expanded_landscape, so landscape always starts
     * expanded.
     */
    override fun onAttachedToWindow() {
        loadLayoutDescription(R.xml.audio_player_maxi_scene)
        val transitionAndState = getTransitionAndState(expanded = false)
        val transition = transitionAndState.first
        val toState = transitionAndState.second

        setTransition(transition)
        jumpToState(toState)

        super.onAttachedToWindow()
    }

    /** Automatically rotates between landscape and portrait if the configuration changes. */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // A null newConfig yields a null orientation, which differs from any stored value and
        // re-applies the portrait layout.
        val newOrientation = newConfig?.orientation
        if (orientation != newOrientation) {
            orientation = newOrientation

            // isExpanded is read before the transition changes, so it reflects the old state.
            // Coming back from landscape it is false, so portrait always resumes collapsed.
            val transitionAndState = getTransitionAndState(isExpanded)
            val transition = transitionAndState.first
            val toState = transitionAndState.second
            setTransition(transition)
            jumpToState(toState)

            // Runs after jumpToState, so isLandscape sees the new state. The cover reload below
            // passes null as the previous data, so the equality check in updateCoverImage cannot
            // skip it.
            updateTextGravity()

            // The gradient on the cover depends on the orientation, so the cover is reloaded.
            currentModel?.imageData?.let { updateCoverImage(it, null) }
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Inflates with this view as parent, so the layout's views are attached inside the
        // MotionLayout.
        binding = AudioPlayerMaxiBinding.inflate(LayoutInflater.from(context), this)
        binding.audioControls.audioPlayerSeekbar.setOnSeekBarChangeListener(seekListener)

        // Records the starting orientation, so onConfigurationChanged only reacts to a real
        // change.
        orientation = resources.configuration.orientation

        binding.removeAllButton.setOnClickListener {
            onClearQueueItemsClickedListener?.invoke()
        }

        setupQueueList()
    }

    private fun setupQueueList() {
        val queueItemClickedListener: (Long) -> Unit = { queueItemId: Long ->
            onQueueItemClickedListener?.invoke(queueItemId)
        }

        val layoutManager = LinearLayoutManager(context)
        queueAdapter = AudioQueueAdapter(queueItemClickedListener)
        binding.audioQueueList.layoutManager = layoutManager
        binding.audioQueueList.adapter = queueAdapter

        addSwipeToRemoveItemTouchHelper(binding.audioQueueList, queueAdapter)
    }

    private fun addSwipeToRemoveItemTouchHelper(
        recyclerView: RecyclerView,
        queueAdapter: AudioQueueAdapter,
    ) {
        // The swiped position is turned into a queue item id through the adapter before the
        // listener is told.
        val callback = SwipeToDismissItemTouchHelperCallback(context) { position ->
            onQueueItemSwipedToDismissListener?.invoke(
                queueAdapter.queueItemIdForItemPosition(position),
            )
        }

        ItemTouchHelper(callback).attachToRecyclerView(recyclerView)
    }

    /**
     * Each setter replaces the earlier click listener on its button and needs the binding to
     * exist.
     */
    fun setOnPreviousClicked(onPreviousListener: () -> Unit) {
        binding.audioControls.audioPlayerMaxiPrevious.setOnClickListener { onPreviousListener() }
    }

    fun setOnSkipBackClicked(skipBackListener: () -> Unit) {
        binding.audioControls.audioPlayerMaxiSkipBack.setOnClickListener { skipBackListener() }
    }

    fun setOnSkipForwardClicked(skipForwardListener: () -> Unit) {
        binding.audioControls.audioPlayerMaxiSkipForward.setOnClickListener { skipForwardListener() }
    }

    fun setOnNextClicked(onNextListener: () -> Unit) {
        binding.audioControls.audioPlayerMaxiNext.setOnClickListener { onNextListener() }
    }

    /**
     * Collapses the expanded portrait layout first, then calls function whatever the state was.
     */
    fun setAudioPlayerMaxiCloseClickListener(function: () -> Unit) {
        binding.audioPlayerMaxiCloseButton.setOnClickListener {
            if (isExpanded) {
                transitionToStart()
            }
            function.invoke()
        }
    }

    fun setOnControlButtonClickListener(function: () -> Unit) {
        binding.audioControls.controlButton.setOnClickListener { function.invoke() }
    }

    /**
     * The callback is stored on seekListener and is called only when the user lets go of the knob,
     * not while dragging.
     */
    fun setOnSeekToListener(seekToListener: (position: Int) -> Unit) {
        seekListener.userProgressChangeListener = seekToListener
    }

    /** Returns true, if this captures the back event. */
    fun onBackPressed(): Boolean {
        // This only collapses the portrait layout, and only then captures the back event.
        if (isExpanded) {
            transitionToStart()
            return true
        }
        return false
    }

    /**
     * Changes the view to represent the given model. Must be called after [onFinishInflate].
     */
    fun updatePlayerModel(model: AudioPlayerView.AudioPlayerModel) {
        // Captured before currentModel is replaced, so the new cover can be compared with the old
        // one.
        val previousImageData = currentModel?.imageData
        this.currentModel = model

        // For an inactive player no view changes and the previous values stay visible, although
        // currentModel is still replaced.
        if (model.playerState.isActive) {
            binding.audioControls.controlButton.isActivated = model.playerState.isPlaying
            binding.audioControls.controlButton.visibility =
                if (model.playerState.isLoading) View.INVISIBLE else View.VISIBLE
            binding.audioControls.audioControlsLoadingView.visibility =
                if (model.playerState.isLoading) View.VISIBLE else View.INVISIBLE

            if (model.title != binding.audioControls.audioPlayerTitle.text) {
                binding.audioControls.audioPlayerTitle.text = model.title
            }

            // A null imageData skips the call, so the cover shown stays in place.
            model.imageData?.let { updateCoverImage(it, previousImageData) }

            updateSubtitle(model, binding.audioControls.audioPlayerSubtitle)

            // A null duration sets the max to 0. Example: duration 1800 with max 100 sets max
            // 1800, which fires onProgressChanged and refreshes the remaining-time label.
            val mediaDuration = model.duration
            val maxProgress = binding.audioControls.audioPlayerSeekbar.max
            if (mediaDuration == null || mediaDuration != maxProgress) {
                binding.audioControls.audioPlayerSeekbar.max = mediaDuration ?: 0
            }

            val mediaPosition = model.position
            // Incoming positions are ignored while the user drags, so the knob stays under the
            // finger. A null position resets progress to 0.
            if (!seekListener.isDragging) {
                val sliderPosition = binding.audioControls.audioPlayerSeekbar.progress
                if (mediaPosition == null || mediaPosition != sliderPosition) {
                    binding.audioControls.audioPlayerSeekbar.progress =
                        mediaPosition ?: 0
                }
            }

            // After a larger queue change the list is scrolled back to the top.
            if (wasBatchQueueChange(model.queueItems)) {
                // Example: the adapter holds 3 items and 20 arrive, a difference of 17, so the
                // list scrolls to the top once the diff is applied. Going from 3 to 13 (difference
                // 10) does not scroll.
                queueAdapter.submitList(model.queueItems) { binding.audioQueueList.smoothScrollToPosition(0) }
            } else {
                queueAdapter.submitList(model.queueItems)
            }

            binding.emptyView.visibility = if (model.queueItems.isEmpty()) View.VISIBLE else View.GONE
            binding.removeAllButton.visibility = if (model.queueItems.isEmpty()) View.GONE else View.VISIBLE

            // Unavailable skip buttons get a grey tint and stop taking clicks. Both are set on
            // every update, so they recover when an item becomes available.
            with(binding.audioControls.audioPlayerMaxiNext) {
                val isNextItemAvailable = model.hasNextInPlaylist
                setDrawableEnabledState(drawable, isNextItemAvailable)
                isClickable = isNextItemAvailable
            }
            with(binding.audioControls.audioPlayerMaxiPrevious) {
                val isPreviousItemAvailable = model.hasPreviousInPlaylist
                setDrawableEnabledState(drawable, isPreviousItemAvailable)
                isClickable = isPreviousItemAvailable
            }
        }
    }

    /**
     * Only list sizes are compared. Swapping many items at the same count does not count as a
     * batch change.
     */
    private fun wasBatchQueueChange(queueItems: List<AudioPlayerView.AudioQueueItemModel>): Boolean {
        return abs(queueAdapter.currentList.size - queueItems.size) > 10
    }

    /**
     * Joins the issue title, the duration and the section description with " / ", uppercases the
     * result and colours the description. The separator passed to formatAudioDuration is " / "
     * only when an issue title comes before it. Example: an issue title and a section description
     * with no duration gives "TITLE / SECTION".
     */
    private fun updateSubtitle(model: AudioPlayerView.AudioPlayerModel, audioPlayerSubtitle: TextView) {
        val locale = ConfigurationCompat.getLocales(resources.configuration)[0] ?: Locale.getDefault()
        var separator = ""
        var highlightTextStart = -1
        var highlightTextEnd = -1

        val durationText = StringBuilder()

        val hasDurationPrefix = model.maxPlayerSubtitle.issueTitle.isNotBlank()
        if (hasDurationPrefix) {
            durationText.append(model.maxPlayerSubtitle.issueTitle)
            separator = " / "
        }

        model.duration?.let { mediaDuration ->
            durationText.append(mediaDuration.formatAudioDuration(context, separator))
            separator = " / "
        }

        val hasDurationSuffix = model.maxPlayerSubtitle.sectionDescription.isNotBlank()
        if (hasDurationSuffix) {
            durationText.append(separator)
            // Start and end mark the description inside the builder and are used as span bounds on
            // the uppercased string.
            highlightTextStart = durationText.length
            durationText.append(model.maxPlayerSubtitle.sectionDescription)
            highlightTextEnd = durationText.length
        }
        var fullSubtitleString = durationText.toString()

        fullSubtitleString = fullSubtitleString.uppercase(locale)

        // Compare raw strings since CharSequences are not compared on content values.
        if (audioPlayerSubtitle.text?.toString() != fullSubtitleString) {
            // highlightTextStart stays -1 when the description is blank, so the plain string is
            // shown without a span.
            val textToShow: CharSequence = if (highlightTextStart >= 0 && highlightTextStart <= highlightTextEnd) {
                SpannableString(fullSubtitleString).apply {
                    setSpan(
                        ForegroundColorSpan(maximizedForegroundColor),
                        highlightTextStart,
                        highlightTextEnd,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE,
                    )
                }
            } else {
                fullSubtitleString
            }
            audioPlayerSubtitle.text = textToShow
        }
    }

    private fun updateCoverImage(
        imageData: ImageData?,
        previousImageData: ImageData?,
    ) {
        // Equal image data, as judged by equals, skips the Glide request entirely.
        if (imageData != null) {
            if (imageData != previousImageData) {
                loadCoverImageWithGradient(imageData, isPortrait)
            }
        } else {
            binding.audioPlayerCoverImage.setImageDrawable(placeholderDrawableMaxi)
        }
    }

    /**
     * Portrait fits the image inside the square and adds the gradient. Landscape crops to fill the
     * square without a gradient. override always requests a coverWidthMax by coverWidthMax square.
     */
    private fun loadCoverImageWithGradient(imageData: ImageData, isPortrait: Boolean) {
        val glide = Glide.with(context)
        val requestBuilder: RequestBuilder<Drawable> = when (imageData) {
            is ImageData.PrenlyImage ->
                glide.load(imageData.issueMedia)
            is ImageData.ImageUrl -> {
                val url = imageData.url
                glide.asDrawable().load(url)
            }
        }

        requestBuilder
            .dontAnimate()
            .placeholder(placeholderDrawableMaxi)
            .override(coverWidthMax, coverWidthMax)
            .let { builder ->
                if (isPortrait) {
                    builder
                        .centerInside()
                        .transform(coverGradientTransformation)
                } else {
                    builder.centerCrop()
                }
            }
            .into(binding.audioPlayerCoverImage)
    }

    /**
     * In landscape the expanded flag is ignored. Both portrait cases use the expand_portrait
     * transition and differ only in the target state.
     */
    private fun getTransitionAndState(expanded: Boolean): Pair<Int, Int> =
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Pair(R.id.expand_landscape, R.id.expanded_landscape)
        } else {
            if (expanded) {
                Pair(R.id.expand_portrait, R.id.expanded_portrait)
            } else {
                Pair(R.id.expand_portrait, R.id.collapsed_portrait)
            }
        }

    /**
     * FixedSizeDrawable gives the headphones icon fixed bounds of the dimension's size, so it
     * keeps its size inside the cover view.
     */
    private fun buildPlaceholderDrawableMaxi(): Drawable? {
        val drawableSizePx =
            context.resources.getDimensionPixelSize(R.dimen.audio_player_maxi_cover_placeholder_size)
        val placeholder = ContextCompat.getDrawable(context, R.drawable.ic_audio_headphones)

        return if (placeholder != null) {
            FixedSizeDrawable(placeholder, drawableSizePx, drawableSizePx)
        } else {
            null
        }
    }

    /**
     * Enabled clears the filter. Below Q, the PorterDuff overload applies the grey tint and the
     * early return skips the assignment. From Q on, a BlendModeColorFilter is assigned.
     */
    private fun setDrawableEnabledState(drawable: Drawable?, enabled: Boolean) {
        if (drawable == null) return
        drawable.colorFilter = if (enabled) {
            null
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                drawable.setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_IN)
                return
            }
            BlendModeColorFilter(Color.LTGRAY, BlendMode.SRC_IN)
        }
    }

    // region Cover size

    /** The cover size is the shorter side of the largest possible window. */
    private fun getCoverImageMaxSize(): Int {
        // Needs the view's context to be an Activity, or the cast throws. Example: maximum bounds
        // of 1080×2400 give 1080.
        val windowBounds = WindowMetricsCalculator.getOrCreate()
            .computeMaximumWindowMetrics(context as Activity)
            .bounds

        return min(windowBounds.width(), windowBounds.height())
    }

    // endregion Cover size

    // region Text gravity

    private fun updateTextGravity() {
        // Landscape states centre the text horizontally. Portrait states, and any other state id,
        // align it to the start.
        val textGravity = if (isLandscape) Gravity.CENTER_HORIZONTAL else Gravity.START

        val finalGravity = Gravity.CENTER_VERTICAL or textGravity
        binding.audioControls.audioPlayerTitle.gravity = finalGravity
        binding.audioControls.audioPlayerSubtitle.gravity = finalGravity
    }

    // endregion Text gravity

    /** Listens to manual seeking and reports the chosen position once the user lets go of the knob. */
    inner class SeekBarListener : SeekBar.OnSeekBarChangeListener {
        /**
         * Set through setOnSeekToListener.
         */
        var userProgressChangeListener: ((Int) -> Unit)? = null

        /** True while the user has grabbed the knob. */
        private val _isDragging = AtomicBoolean(false)
        val isDragging: Boolean get() = _isDragging.get()

        /**
         * Called for both user and programmatic changes, so the labels also follow
         * updatePlayerModel. Example: max 300 and progress 120 show 120 as the position and -180
         * as the remaining time.
         */
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            binding.audioControls.audioPlayerMaxiPosition.text =
                progress.formatSecondsShort()
            val remaining = (seekBar?.max ?: 0) - progress
            binding.audioControls.audioPlayerMaxiRemaining.text =
                "-${remaining.formatSecondsShort()}"
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
            _isDragging.set(true)
        }

        /**
         * Dragging is cleared before reporting, so the next model update can move the knob again.
         * A null seekBar reports 0.
         */
        override fun onStopTrackingTouch(seekBar: SeekBar?) {
            _isDragging.set(false)
            userProgressChangeListener?.invoke(seekBar?.progress ?: 0)
        }
    }

    /**
     * Extension checks that compare a MotionLayout state id with the scene's state ids.
     */
    companion object {
        private fun Int.isExpanded(): Boolean =
            this == R.id.expanded_portrait

        private fun Int.isStateLandscape(): Boolean =
            this == R.id.expanded_landscape || this == R.id.collapsed_landscape

        private fun Int.isStatePortrait(): Boolean =
            this == R.id.collapsed_portrait || this == R.id.expanded_portrait
    }
}
