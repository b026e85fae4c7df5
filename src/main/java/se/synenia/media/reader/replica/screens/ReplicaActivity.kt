/*
 * Runs the full-screen replica reader: intent extras become the parameters of a ReplicaViewModel,
 * whose state flow drives showLoadingState or showLoadedState and whose side-effect flow triggers
 * navigation, snackbars and closing. Pager scrolls, taps, key presses and results from the article
 * and overview screens go back to the view model as ReplicaScreenAction values tagged with
 * replicaScreenMode, which also selects which items, labels and positions a loaded state yields.
 * Event-bus events hide the download progress bar or close the screen when a fetch fails during
 * loading. An audio player overlay is wired to its own AudioPlayerViewModel. The event bus is
 * registered in onCreate and unregistered in onDestroy.
 */
package se.synenia.media.reader.replica.screens

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.view.get
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.snackbar.Snackbar
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.ArticleReaderActivity
import se.synenia.media.reader.activity.BaseFragmentActivity
import se.synenia.media.reader.activity.ReaderModeDelegate
import se.synenia.media.reader.audio.AudioPlayerViewModel
import se.synenia.media.reader.base.generic.extension.handleKeyNavigation
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.databinding.ActivityReplicaBinding
import se.synenia.media.reader.databinding.DialogErrorBinding
import se.synenia.media.reader.event.IssueFetchFailedEvent
import se.synenia.media.reader.event.IssueProgressUpdateEvent
import se.synenia.media.reader.event.IssueUpdatedEvent
import se.synenia.media.reader.event.SubscriptionRequiredEvent
import se.synenia.media.reader.event.TrialPeriodExpiredEvent
import se.synenia.media.reader.event.error.CriticalErrorEvent
import se.synenia.media.reader.event.net.RequestFailedEvent
import se.synenia.media.reader.job.ShareSpreadJob
import se.synenia.media.reader.model.IssueProgressRecord
import se.synenia.media.reader.net.apiRequestHandle.ApiRequestHandler
import se.synenia.media.reader.replica.ReplicaSearchBoxes
import se.synenia.media.reader.replica.screens.state.ReplicaScreenAction
import se.synenia.media.reader.replica.screens.state.ReplicaScreenMode
import se.synenia.media.reader.replica.screens.state.ReplicaScreenSideEffect
import se.synenia.media.reader.replica.screens.state.ReplicaScreenState
import se.synenia.media.reader.replica.screens.state.ReplicaSubDestination
import se.synenia.media.reader.replica.screens.state.replicaScreenMode
import se.synenia.media.reader.screens.replicaoverview.ReplicaOverviewActivity
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.touch_dispatcher.DefaultReceiverFilter
import se.synenia.media.reader.touch_dispatcher.StandardAction
import se.synenia.media.reader.touch_dispatcher.TouchEventDispatcher
import se.synenia.media.reader.utils.ViewUtils
import se.synenia.media.reader.widget.MagicLayout
import timber.log.Timber

/**
 * The layout id goes to the base class, and viewBinding binds the first child of the content view,
 * so that layout must be in place before viewBinding is first read.
 */
class ReplicaActivity : BaseFragmentActivity(R.layout.activity_replica) {
    private var maxiPlayerDisplayed = false
    /**
     * Assigned once in onCreate from the activity-scoped ViewModelProvider; null only before that.
     */
    private var audioPlayerViewModel: AudioPlayerViewModel? = null
    /**
     * Reads the article id returned by the article screen and writes the activity result in
     * finish.
     */
    private val readerModeDelegate = ReaderModeDelegate(this)
    
    /**
     * Built lazily by Koin from the launching intent; the context and issue id getters throw
     * IllegalStateException when their extras are missing, so first access fails for an intent not
     * made by baseStartActivityIntent.
     */
    internal val viewModel: ReplicaViewModel by viewModel {
        parametersOf(
            ReplicaViewModel.Params(
                getContextIssueIdArg(this),
                getIssueIdArg(this),
                getSearchBoxesArg(this),
                getSpreadIdArg(this),
                getPageNumberArg(this),
                getDestinationArg(this)
            )
        )
    }

    // Launchers
    private val articleScreenLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        readerModeDelegate.readOnArticleIdResult(1, result.resultCode, result.data)
            ?.let { articleId ->
                viewModel.sendAction(ReplicaScreenAction.UpdateArticleId(articleId, replicaScreenMode))
            }
    }
    /**
     * Registered during construction, which satisfies the rule that result launchers must exist
     * before the activity is started.
     */
    private val overviewScreenLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode != RESULT_OK) return@registerForActivityResult
        // A cancelled result, a missing intent or a screen that is not yet loaded drops the
        // result.
        val data = result.data ?: return@registerForActivityResult
        val state = viewModel.loadedState ?: return@registerForActivityResult
        
        // An overview result without an issue id is ignored.
        val issueId = data.getParcelableExtra<IssueIdentifier>("IssueIdentifier")
            ?: return@registerForActivityResult
        // The overview reports a missing spread or page as -1, mapped here to null; for example
        // pageId -1 makes both branches below that need a page number fall through to
        // ShowReplicaIssue.
        val spreadId = data.getIntExtra("spreadId", -1).let {
            if (it == -1) null else it
        }
        val pageNumber = data.getIntExtra("pageId", -1).let {
            if (it == -1) null else it
        }
        // Present only when the overview chose a page that carries an interstitial ad.
        val interstitialAdId = data.getStringExtra("interstitialAd")
        // An issue already in the loaded data is switched in place; an unknown issue restarts this
        // screen for it and finishes the current one.
        if (state.data.issuesData[issueId] != null) {
            // Interstitial wins over spread; both need a page number, so an ad id without a page
            // falls to the spread check.
            val action = when {
                interstitialAdId != null && pageNumber != null ->
                    ReplicaScreenAction.ShowInterstitialAd(
                        issueId,
                        interstitialAdId,
                        pageNumber
                    )
                spreadId != null && pageNumber != null ->
                    ReplicaScreenAction.ShowReplicaSpread(
                        issueId,
                        spreadId,
                        pageNumber
                    )
                else -> ReplicaScreenAction.ShowReplicaIssue(issueId)
            }
            viewModel.sendAction(action)
        } else {
            // Keeps the original context issue id, so the restarted screen stays in the same
            // reading context.
            startActivity(startActivityIntent(this, getContextIssueIdArg(this), issueId, spreadId, pageNumber))
            finish()
        }
    }

    // View elements
    internal val viewBinding by lazy(LazyThreadSafetyMode.NONE) {
        // Binds the inflated root found as child 0 of android.R.id.content; unsynchronized lazy,
        // so read it only on the main thread.
        ActivityReplicaBinding.bind(ActivityCompat.requireViewById<ViewGroup>(this, android.R.id.content)[0])
    }

    private val adapter by lazy(LazyThreadSafetyMode.NONE) {
        // Lazy so the adapter and its callback are created only after the activity exists.
        ReplicaPagerAdapter(this, adapterCallback(this))
    }

    /**
     * Given to each ReplicaSpreadFragment as it attaches; the getters read the binding on every
     * call, so fragments see the current views.
     */
    private val replicaPageItemCallback = object : ReplicaSpreadFragment.Callback {
        override val viewPager: ViewPager2
            get() = viewBinding.viewPager
        override val replicaLayout: MagicLayout
            get() = viewBinding.replicaLayout
        override val touchEventDispatcher: TouchEventDispatcher
            get() = this@ReplicaActivity.touchEventDispatcher

        // Taps before the state is loaded are ignored; the context issue comes from the loaded
        // state, not the intent.
        override fun onArticleClick(issueId: IssueIdentifier, articleId: Int, subArticleId: Int?) {
            val state = viewModel.loadedState ?: return
            openArticle(state.data.contextIssueId, issueId, articleId, subArticleId)
        }
    }

    private val onPageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            // Zero pixel offset means the pager rests exactly on position, so the settled page is
            // redrawn.
            if (positionOffsetPixels == 0) {
                val fragment = getAdapterFragment(position) as? ReplicaSpreadFragment
                // A fragment can exist with its view already destroyed; invalidating then would
                // touch missing views.
                if(fragment?.view != null) {
                    fragment.invalidatePageViews()
                }
            }
        }

        override fun onPageSelected(position: Int) {
            // Each selected position is reported with the mode so the view model can map it back
            // to an item.
            viewModel.sendAction(ReplicaScreenAction.OnPageSelected(position, replicaScreenMode))
        }

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            // Fires once scrolling ends, after any onPageSelected for that scroll.
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                viewModel.sendAction(ReplicaScreenAction.OnPageStateIdle(replicaScreenMode))
            }
        }
    }

    /**
     * Touches go through by default; close, zoom and overview buttons take the gesture from parent
     * views.
     */
    private val touchEventDispatcher by lazy(LazyThreadSafetyMode.NONE) {
        DefaultReceiverFilter(StandardAction.ACCEPT).apply {
            actionForIds(
                StandardAction.STEAL_FROM_PARENTS,
                R.id.close_button,
                R.id.zoom_view,
                R.id.replica_overview_button
            )
            // The page-turn areas are ignored by the dispatcher; taps over them are recognised by
            // the bounds check in onMagicLayoutTapListener instead.
            actionForIds(StandardAction.IGNORE, R.id.nextPageView, R.id.prevPageView)

        }.let {
            TouchEventDispatcher(this, it)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private val onMagicLayoutTapListener = object : View.OnTouchListener {
        // Created once per listener on first touch.
        private val tapGestureDetector by lazy(LazyThreadSafetyMode.NONE) { createTapGestureDetector(this@ReplicaActivity) }

        // Reused by check on every event so bounds tests allocate nothing.
        private val viewRect = Rect()
        private val viewPos = IntArray(2)

        // Only a completed tap turns a page; next is tested before previous, and false lets other
        // handlers see every other event.
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (tapGestureDetector.onTouchEvent(event)) {
                viewBinding.nextPageView.takeIf { it.check(event) }?.let {
                    turnNextPage()
                    return true
                }
                viewBinding.prevPageView.takeIf { it.check(event) }?.let {
                    turnPreviousPage()
                    return true
                }
            }
            return false
        }
        // Compares screen coordinates of the view with the raw event position; for a view at
        // (900,200) sized 100x400, a tap at raw (950.4,300.6) rounds to (950,301) and is inside.
        private fun View.check(event: MotionEvent): Boolean {
            getLocationOnScreen(viewPos)
            val x = viewPos[0]
            val y = viewPos[1]
            viewRect.set(x, y, x + width, y + height)
            return viewRect.contains(event.rawX.roundToInt(), event.rawY.roundToInt())
        }
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private val eventBus: EventBus by lazy(LazyThreadSafetyMode.NONE) { createEventBus() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Event bus
        eventBus.register(this)

        // Scoped to this activity through ViewModelProvider, separate from the Koin-provided
        // ReplicaViewModel.
        audioPlayerViewModel = ViewModelProvider(this)[AudioPlayerViewModel::class.java]

        // Clear irrelevant visible replica fragments
        if(savedInstanceState != null && savedInstanceState.getLastReadModeState() != replicaScreenMode) {
            supportFragmentManager.run {
                beginTransaction().also { ft ->
                    fragments.forEach {
                        if(it is ReplicaSpreadFragment || it is ReplicaAttachmentsFragment) {
                            ft.setMaxLifecycle(it, Lifecycle.State.CREATED)
                        }
                    }
                }.commitNowAllowingStateLoss()
            }
        }

        // Every ReplicaSpreadFragment attached after this point gets the shared callback for
        // pager, layout and article taps.
        supportFragmentManager.addFragmentOnAttachListener { _, f ->
            if (f is ReplicaSpreadFragment) {
                f.setCallback(replicaPageItemCallback)
            }
        }

        // View elements
        viewBinding.replicaLayout.setTouchEventDispatcher(touchEventDispatcher)

        viewBinding.closeButton.setOnClickListener {
            // Goes through the normal back handling, which ends in finish and so records the
            // article result.
            onBackPressed()
        }

        viewBinding.viewPager.apply {
            // Keeps one neighbouring page on each side alive for faster page turns.
            offscreenPageLimit = 1
            registerOnPageChangeCallback(onPageChangeListener)
        }
        // Set after the page callback is registered so the first selection is reported.
        viewBinding.viewPager.adapter = adapter

        // Collected in lifecycleScope; states other than Loaded and Loading leave the screen
        // unchanged.
        viewModel.state.onEach { state ->
            if (state is ReplicaScreenState.Loaded) {
                showLoadedState(state)
            } else if (state == ReplicaScreenState.Loading) {
                showLoadingState()
            }
        }.launchIn(lifecycleScope)

        // One-shot events from the view model, handled in lifecycleScope as they arrive.
        viewModel.sideEffect.onEach {
            when (it) {
                is ReplicaScreenSideEffect.OpenArticle -> openArticle(
                    it.contextIssueIdentifier,
                    it.issueIdentifier,
                    it.articleId
                )
                is ReplicaScreenSideEffect.OpenOverview -> {
                    // Opened through the launcher so the chosen issue, spread or page comes back
                    // to overviewScreenLauncher.
                    val intent = ReplicaOverviewActivity.startActivityIntent(
                        this,
                        it.contextIssueIdentifier,
                        it.issueIdentifier,
                        0
                    )
                    overviewScreenLauncher.launch(intent)
                }
                is ReplicaScreenSideEffect.OnArticleUpdated -> onArticleUpdated()
                is ReplicaScreenSideEffect.ShowMessage -> Snackbar.make(
                    viewBinding.root,
                    it.msg,
                    Snackbar.LENGTH_SHORT
                ).show()
                is ReplicaScreenSideEffect.CloseScreen -> finish()
                is ReplicaScreenSideEffect.SetProgressBarVisibility -> viewBinding.progressBar.visibility =
                    if (it.visible) View.VISIBLE else View.GONE
            }
        }.launchIn(lifecycleScope)

        // Runs only once the activity-scoped player model has been assigned above.
        audioPlayerViewModel?.let { setupAudioPlayer(it)}
    }

    @Keep
    override fun onEventMainThread(pEvent: CriticalErrorEvent) {
        // Launched in lifecycleScope because onCriticalErrorEvent is called from a coroutine.
        lifecycleScope.launch { onCriticalErrorEvent(pEvent, this@ReplicaActivity) }
    }

    @Keep
    override fun onEventMainThread(pEvent: RequestFailedEvent) {
        // Request failures share the load-time closing rule of onCriticalEventBusEvent.
        onCriticalEventBusEvent(pEvent.identifier)
    }

    // Event handlers
    @Keep
    override fun onEventMainThread(pEvent: IssueUpdatedEvent) {
        // Hides the download bar only for the issue currently shown in this mode, and only once
        // both text and media are cached.
        lifecycleScope.launch {
            val state = viewModel.loadedState ?: return@launch

            if (pEvent.mIssueIdentifier == state.currentIssueData(replicaScreenMode).issue.identifier) {
                val infoCache = IssueInfoCache.get(pEvent.mIssueIdentifier)
                if (infoCache != null && infoCache.isTextDownloaded && infoCache.isMediaDownloaded) {
                    viewBinding.progressBar.visibility = View.GONE
                }
            }
        }
    }

    @Keep
    fun onEventMainThread(event: IssueFetchFailedEvent) {
        // A failed fetch closes the screen only while it is still loading.
        onCriticalEventBusEvent(event.mIssueIdentifier)
    }

    @Keep
    fun onEventMainThread(event: IssueProgressUpdateEvent) {
        // A null progress record hides the bar; otherwise updateProgress hides it only at 100.
        lifecycleScope.launch {
            val state = viewModel.loadedState ?: return@launch

            if (event.mIssueIdentifier == state.currentIssueData(replicaScreenMode).issue.identifier) {
                event.mProgressRecord?.let { updateProgress(it) }
                    ?: run { viewBinding.progressBar.visibility = View.GONE }
            }
        }
    }

    @Keep
    fun onEventMainThread(event: SubscriptionRequiredEvent) {
        // Same load-time closing rule as other fatal issue events.
        onCriticalEventBusEvent(event.mIssueIdentifier)
    }

    @Keep
    fun onEventMainThread(event: TrialPeriodExpiredEvent) {
        // Same load-time closing rule as other fatal issue events.
        onCriticalEventBusEvent(event.mIssueIdentifier)
    }

    private fun onCriticalEventBusEvent(identifier: IssueIdentifier) {
        lifecycleScope.launch {
            // Once loaded, these events no longer close the screen.
            if (viewModel.state.value !is ReplicaScreenState.Loading) return@launch
            // Matches either issue passed in the intent, so a failure of the context issue or the
            // target issue both close it.
            if (identifier == getContextIssueIdArg(this@ReplicaActivity) || identifier == getIssueIdArg(
                    this@ReplicaActivity
                )
            ) {
                finish()
            }
        }
    }

    private fun openArticle(
        contextIssueIdentifier: IssueIdentifier,
        issueIdentifier: IssueIdentifier,
        articleId: Int,
        subArticleId: Int? = null
    ) {
        // Launched for a result so the article read last comes back through articleScreenLauncher.
        val intent = ArticleReaderActivity.buildActivityIntent(this, contextIssueIdentifier, issueIdentifier, articleId, subArticleId)
        articleScreenLauncher.launch(intent)
    }

    /**
     * Removes listeners that capture an earlier loaded state and clears the pager while data
     * reloads.
     */
    private fun showLoadingState() {
        viewBinding.replicaOverviewButton.setOnClickListener(null)
        viewBinding.replicaLayout.setOnTouchListener(null)
        viewBinding.shareButton.setOnClickListener(null)
        viewBinding.replicaLayout.visibility = View.GONE
        viewBinding.contentProgressBar.visibility = View.VISIBLE
        adapter.submit(emptyList())
    }

    /**
     * The overview listener captures this state and mode, so it is replaced on every new loaded
     * state.
     */
    private fun showLoadedState(state: ReplicaScreenState.Loaded, mode: ReplicaScreenMode = replicaScreenMode) {
        viewBinding.replicaLayout.visibility = View.VISIBLE
        viewBinding.contentProgressBar.visibility = View.GONE
        viewBinding.replicaOverviewButton.setOnClickListener {
            val issueData = state.currentIssueData(mode)
            // Always the Spread-mode item, whose index positions the overview for non-interstitial
            // pages.
            val spread = state.currentReplicaItem(ReplicaScreenMode.Spread)
            state.currentReplicaItem(mode).let { replicaItem ->
                when(replicaItem) {
                    is InterstitialItem -> {
                        ReplicaOverviewActivity.startActivityWithInterstitialAd(
                            this,
                            state.data.contextIssueId,
                            issueData.issue.identifier,
                            replicaItem.adToShowOnPage.id,
                            replicaItem.pageNumber
                        )
                    }
                    else -> {
                        ReplicaOverviewActivity.startActivityIntent(
                            this,
                            state.data.contextIssueId,
                            issueData.issue.identifier,
                            spread.index
                        )
                    }
                }.let { overviewScreenLauncher.launch(it) }
            }
        }

        // Shows sharing only when the state allows it for the mode; the listener is cleared when
        // hidden.
        if (state.shareSpreadEnabled(mode)) {
            viewBinding.shareButton.visibility = View.VISIBLE
            viewBinding.shareButton.setOnClickListener { shareSpread() }
        } else {
            viewBinding.shareButton.setOnClickListener(null)
            viewBinding.shareButton.visibility = View.GONE
        }

        if(state.isSecondaryReadingMode(mode)) {
            // Extra padding applied to the close button in secondary reading mode.
            val paddingInPx = resources.getDimensionPixelSize(R.dimen.close_button_chevron_padding)
            viewBinding.closeButton.setPadding(paddingInPx, paddingInPx, paddingInPx, paddingInPx)
        }

        viewBinding.pagenumLabel.text =
            state.pageNumberLabel(resources, mode)

        // Button tints follow enabled state; loading flags swap each button for its progress
        // spinner.
        val prevButtonEnabled = state.prevButtonEnabled(mode)
        val nextButtonEnabled = state.nextButtonEnabled(mode)

        setIssueNavigationButtonState(
            viewBinding.icReplicaPrev,
            viewBinding.prevReplicaProgress,
            prevButtonEnabled,
            state.prevLoadingVisible(mode)
        )
        setIssueNavigationButtonState(
            viewBinding.icReplicaNext,
            viewBinding.nextReplicaProgress,
            nextButtonEnabled,
            state.nextLoadingVisible(mode)
        )

        // Forces the label and browse button to measure again after their content changed.
        ViewUtils.enforceReLayout(viewBinding.pagenumLabel)
        viewBinding.replicaBrowseButton.requestLayout()

        // Attached here and removed in showLoadingState, so page taps work only with loaded data.
        viewBinding.replicaLayout.setOnTouchListener(onMagicLayoutTapListener)

        // An empty adapter means this is the first list, so the jump below is instant; later
        // updates scroll smoothly.
        val isFirstSubmit = adapter.itemCount == 0
        // The position is applied in the submit callback, after the new list is in the adapter.
        adapter.submit(state.replicaItems(mode)) {
            // Skipped while a fake drag is running so the programmatic drag is not interrupted.
            if (!viewBinding.viewPager.isFakeDragging) {
                val position = state.adapterPosition(mode)
                Timber.d("Setting current item")
                viewBinding.viewPager.setCurrentItem(
                    position,
                    !isFirstSubmit
                )
            }
        }
    }

    private fun setIssueNavigationButtonState(
        button: ImageView,
        navigationProgressBar: ProgressBar,
        active: Boolean,
        loading: Boolean
    ) {
        // While loading, the button is hidden and its progress bar shown in its place.
        button.visibility = if (!loading) View.VISIBLE else View.GONE
        // SRC_ATOP tints the drawable's own pixels with the active or inactive colour.
        button.drawable.apply {
            setTintMode(PorterDuff.Mode.SRC_ATOP)
            setTint(
                if (active) COLOR_BUTTON_ENABLED else COLOR_BUTTON_DISABLED
            )
        }
        navigationProgressBar.visibility = if (loading) View.VISIBLE else View.GONE
    }

    // Functions

    private fun shareSpread() {
        // Only the current Spread-mode item can be shared, and only when it is a spread whose
        // first page number is zero or more.
        val state = viewModel.loadedState ?: return
        val spread = (state.currentReplicaItem(ReplicaScreenMode.Spread) as? ReplicaSpreadItem)?.spread
        if (spread != null && spread.firstPageNumber >= 0) {
            // Indeterminate dialog shown while the share job runs; the success callback and the
            // failure action both receive it to dismiss it.
            val pd = ProgressDialog(this)
            pd.isIndeterminate = true
            pd.setMessage(getString(se.synenia.media.reader.base.R.string.retrieving_share_url))
            pd.show()
            ApiRequestHandler.postRequest(
                ShareSpreadJob(this,
                spread.id, {
                    pd.dismiss()
                },shareSpreadFailureAction(pd)
            ))
        } else {
            // Otherwise an error dialog with only an OK button is shown.
            val errorBinding = DialogErrorBinding.inflate(layoutInflater)
            errorBinding.titleLabel.setText(se.synenia.media.reader.base.R.string.share_spread_error_title)
            errorBinding.messageLabel.setText(se.synenia.media.reader.base.R.string.share_spread_error_message)

            val builder = AlertDialog.Builder(this)
            builder.setView(errorBinding.root)

            val dialog = builder.show()

            errorBinding.okButton.setOnClickListener { dialog.dismiss() }
            errorBinding.cancelButton.visibility = View.GONE
        }
    }

    /**
     * The player starts one root height below its place and fully transparent, then slides up and
     * fades in over 500 ms; it is made visible first so the animation can be seen.
     */
    private fun animateAppear() {
        val alphaAnimator =
            ObjectAnimator.ofFloat(viewBinding.audioPlayerMaxi, "alpha", 0f, 1f)
        val translationAnimator = ObjectAnimator.ofFloat(
            viewBinding.audioPlayerMaxi, "translationY",
            viewBinding.root.height.toFloat(), 0f
        )
        viewBinding.audioPlayerMaxi.visibility = View.VISIBLE
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(alphaAnimator, translationAnimator)
        animatorSet.duration = 500
        animatorSet.start()
    }

    /**
     * Reverse of animateAppear: slides down by the root height while fading out over 500 ms.
     */
    private fun animateHide() {
        val alphaAnimator =
            ObjectAnimator.ofFloat(viewBinding.audioPlayerMaxi, "alpha", 1f, 0f)
        val translationAnimator = ObjectAnimator.ofFloat(
            viewBinding.audioPlayerMaxi, "translationY",
            0f, viewBinding.root.height.toFloat()
        )
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(alphaAnimator, translationAnimator)
        animatorSet.duration = 500
        animatorSet.start()
    }

    /**
     * The player button appears only while playback is active, and each UI model update also
     * refreshes the expanded player.
     */
    private fun setupAudioPlayer(audioPlayerViewModel: AudioPlayerViewModel) {
        // Must run before observing uiState so the state has a source.
        audioPlayerViewModel.startObservingAudioState()
        audioPlayerViewModel.uiState.observe(this) { playerUiModel ->
            viewBinding.audioPlayerButton.visibility = if (playerUiModel.playerState.isActive) View.VISIBLE else View.GONE
            viewBinding.audioPlayerMaxi.updatePlayerModel(playerUiModel)
        }

        viewBinding.audioPlayerButton.setOnClickListener {
            maxiPlayerDisplayed = true
            animateAppear()
        }

        viewBinding.audioPlayerMaxi.setAudioPlayerMaxiCloseClickListener {
            animateHide()
        }

        viewBinding.audioPlayerMaxi.setOnControlButtonClickListener(
            controlButtonClickListener(audioPlayerViewModel)
        )

        viewBinding.audioPlayerMaxi.setOnSkipBackClicked(
            skipBackClickListener(audioPlayerViewModel)
        )

        viewBinding.audioPlayerMaxi.setOnSkipForwardClicked(
            skipForwardClickListener(audioPlayerViewModel)
        )

        viewBinding.audioPlayerMaxi.setOnNextClicked(
            nextClickListener(audioPlayerViewModel)
        )

        viewBinding.audioPlayerMaxi.setOnPreviousClicked(
            previousClickListener(audioPlayerViewModel)
        )

        viewBinding.audioPlayerMaxi.setOnSeekToListener(
            seekToListener(audioPlayerViewModel)
        )

        // Swipe, clear and item-click queue actions from the expanded player are sent to the same
        // view model.
        viewBinding.audioPlayerMaxi.onQueueItemSwipedToDismissListener =
            queueItemSwipedListener(audioPlayerViewModel)


        viewBinding.audioPlayerMaxi.onClearQueueItemsClickedListener =
            clearQueueItemsListener(audioPlayerViewModel)


        viewBinding.audioPlayerMaxi.onQueueItemClickedListener =
            queueItemClickedListener(audioPlayerViewModel)

    }

    /**
     * Every exit path, including CloseScreen and load failures, records the current article id as
     * the result first.
     */
    override fun finish() {
        viewModel.loadedState?.let {
            readerModeDelegate.setActivityResult(
                it.currentArticleId(replicaScreenMode)
            )
        }
        super.finish()
    }

    /**
     * FragmentStateAdapter tags its fragments "f" plus the item id, so this finds a page's
     * fragment without keeping references.
     */
    private fun getAdapterFragment(position: Int): Fragment? =
        supportFragmentManager.findFragmentByTag("f${adapter.getItemId(position)}")

    /**
     * Null while the state is Loading or any state other than Loaded.
     */
    internal val ReplicaViewModel.loadedState: ReplicaScreenState.Loaded?
        get() = state.value as? ReplicaScreenState.Loaded

    /**
     * Brings the shown spread to the side of the updated article's page: an even page index, for
     * example 4, scrolls right and an odd one scrolls left.
     */
    private fun onArticleUpdated() {
        val state = viewModel.loadedState ?: return
        (getAdapterFragment(state.adapterPosition(replicaScreenMode)) as? ReplicaSpreadFragment)?.takeIf {
            // Only a fragment with a live view can scroll.
            it.view?.let { true } ?: false
        }?.let {
            if (state.currentPageIndex() % 2 == 0) {
                it.scrollToRight()
            } else {
                it.scrollToLeft()
            }
        }
    }

    /**
     * ViewPager2 clamps the item to the adapter range, so on the first page this stays put.
     */
    private fun turnPreviousPage() {
        viewBinding.viewPager.run {
            setCurrentItem(currentItem - 1)
            setCurrentItem(currentItem)
        }
    }

    /**
     * ViewPager2 clamps the item to the adapter range, so on the last page this stays put.
     */
    private fun turnNextPage() {
        viewBinding.viewPager.run {
            setCurrentItem(currentItem + 1)
            setCurrentItem(currentItem)
        }
    }

    private fun updateProgress(progressRecord: IssueProgressRecord) {
        // Only a full download hides the bar; lower values leave it unchanged.
        if (progressRecord.progress == 100) {
            viewBinding.progressBar.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Matches the register call in onCreate.
        eventBus.unregister(this)
    }

    /**
     * Pager key navigation gets the key first; unhandled keys go to the default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return viewBinding.viewPager.handleKeyNavigation(
            keyCode,
            event
        ) || super.onKeyDown(keyCode, event)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate to detect recreation in a different mode.
        outState.putSerializable(STATE_LAST_SCREEN_MODE, replicaScreenMode)
    }

    /**
     * API 33 and later use the typed getter; older versions cast, giving null when the key is
     * absent or holds another type.
     */
    private fun Bundle.getLastReadModeState(): ReplicaScreenMode? =
        if(Build.VERSION.SDK_INT >= 33)
            this.getSerializable(STATE_LAST_SCREEN_MODE, ReplicaScreenMode::class.java)
        else this.getSerializable(STATE_LAST_SCREEN_MODE) as? ReplicaScreenMode

    companion object {
        /**
         * Intent extra keys shared by baseStartActivityIntent and the argument getters below.
         */
        private const val ARG_CONTEXT_ISSUE_ID: String = "context_issue_id"
        private const val ARG_ISSUE_ID: String = "issue_id"
        private const val ARG_SPREAD_ID: String = "spread_id"
        private const val ARG_PAGE_NUMBER: String = "page_number"
        private const val ARG_SEARCH_BOXES: String = "search_boxes"
        private const val ARG_DESTINATION = "destination"


        private const val TAG_ADS_DIALOG = "ads_dialog"

        /**
         * Tints used by setIssueNavigationButtonState for active and inactive navigation buttons.
         */
        private const val COLOR_BUTTON_ENABLED: Int = -0xcfccc8
        private const val COLOR_BUTTON_DISABLED: Int = -0x1f1f20

        /**
         * Bundle key holding the screen mode across recreation.
         */
        private const val STATE_LAST_SCREEN_MODE = "replica_screen_mode"

        /**
         * JvmOverloads gives Java callers each default combination; a spread or page of -1 becomes
         * null so its extra is left out, for example spreadId -1 makes getSpreadIdArg return null.
         */
        @JvmStatic
        @JvmOverloads
        fun startActivityIntent(
            context: Context,
            contextIssueIdentifier: IssueIdentifier,
            issueIdentifier: IssueIdentifier = contextIssueIdentifier,
            spreadId: Int? = null,
            pageNumber: Int? = null,
            searchBoxes: ReplicaSearchBoxes? = null
        ) = baseStartActivityIntent(
            context,
            contextIssueIdentifier,
            issueIdentifier,
            spreadId.takeIf { it != -1 },
            pageNumber.takeIf { it != -1 },
            searchBoxes
        )

        /**
         * Opens an issue at a sub destination without a spread, page or search boxes.
         */
        @JvmStatic
        fun startActivityWithDestinationIntent(
            context: Context,
            contextIssueIdentifier: IssueIdentifier,
            issueIdentifier: IssueIdentifier,
            destination: ReplicaSubDestination
        ) = baseStartActivityIntent(
            context,
            contextIssueIdentifier,
            issueIdentifier,
            destination = destination
        )

        /**
         * Null arguments are not written, so the getters can tell absence apart with hasExtra.
         */
        private fun baseStartActivityIntent(
            context: Context,
            contextIssueIdentifier: IssueIdentifier,
            issueIdentifier: IssueIdentifier,
            spreadId: Int? = null,
            pageNumber: Int? = null,
            searchBoxes: ReplicaSearchBoxes? = null,
            destination: ReplicaSubDestination? = null
        ) = Intent(context, ReplicaActivity::class.java).apply {
            putExtra(ARG_CONTEXT_ISSUE_ID, contextIssueIdentifier)
            putExtra(ARG_ISSUE_ID, issueIdentifier)
            spreadId?.let { putExtra(ARG_SPREAD_ID, it) }
            pageNumber?.let { putExtra(ARG_PAGE_NUMBER, it) }
            searchBoxes?.let { putExtra(ARG_SEARCH_BOXES, it) }
            destination?.let { putExtra(ARG_DESTINATION, it) }
        }

        /**
         * Required: a missing context issue id throws when the view model is created.
         */
        private fun getContextIssueIdArg(activity: ReplicaActivity) =
            activity.intent.getParcelableExtra<IssueIdentifier>(ARG_CONTEXT_ISSUE_ID)
                ?: throw IllegalStateException("Context issue ID should be provided")

        /**
         * Required: a missing issue id throws when the view model is created.
         */
        private fun getIssueIdArg(activity: ReplicaActivity) =
            activity.intent.getParcelableExtra<IssueIdentifier>(ARG_ISSUE_ID)
                ?: throw IllegalStateException("Issue ID should be provided")

        private fun getSearchBoxesArg(activity: ReplicaActivity) =
            activity.intent.getParcelableExtra<ReplicaSearchBoxes>(ARG_SEARCH_BOXES)

        /**
         * Absent extra gives null; Integer.MIN_VALUE is returned only if the key holds a non-Int
         * value.
         */
        private fun getSpreadIdArg(activity: ReplicaActivity) =
            if (activity.intent.hasExtra(ARG_SPREAD_ID))
                activity.intent.getIntExtra(
                    ARG_SPREAD_ID,
                    Integer.MIN_VALUE
                )
            else null

        /**
         * Absent extra gives null; Integer.MIN_VALUE is returned only if the key holds a non-Int
         * value.
         */
        private fun getPageNumberArg(activity: ReplicaActivity) =
            if (activity.intent.hasExtra(ARG_PAGE_NUMBER))
                activity.intent.getIntExtra(ARG_PAGE_NUMBER, Integer.MIN_VALUE)
            else null

        /**
         * Null when no destination was passed.
         */
        private fun getDestinationArg(activity: ReplicaActivity) =
            activity.intent.getParcelableExtra<ReplicaSubDestination>(ARG_DESTINATION)
    }
}
