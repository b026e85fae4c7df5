/*
 * Builds a start-page section that shows podcast episodes in a horizontal two-row grid and turns
 * user taps into view model actions. create inflates and colors the layout from the params, wires
 * the adapter callbacks, and starts two main-thread collectors. One collector pushes each state's
 * episodes into the adapter. The other turns side effects into navigation, login or snackbar
 * calls, using the context and binding stored during create. onDestroyView cancels those
 * collectors, and most of the other lifecycle hooks do nothing.
 */
package se.synenia.media.reader.widget.startpage

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.GridLayoutManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

import se.synenia.domain.model.startpage.PodcastStartPageComponentParams
import se.synenia.media.reader.ArticlesStartPageComponentItemDecoration
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.StartPageActivity
import se.synenia.media.reader.databinding.StartPageComponentPodcastBinding
import se.synenia.media.reader.dialog.AuthorizationHostActivity
import se.synenia.media.reader.event.OrientationChangedEvent
import se.synenia.media.reader.net.authorization.AuthorityFactory
import se.synenia.media.reader.screens.adapter.PreviewItemAnimator
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsActivity
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsArgs
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeActivity
import se.synenia.media.reader.utils.parsedBackgroundColor
import se.synenia.media.reader.utils.parsedDescriptionTextColor
import se.synenia.media.reader.utils.parsedHeaderTextColor
import se.synenia.media.reader.utils.parsedPlayIconColor
import se.synenia.media.reader.utils.parsedPodcastEpisodeBackgroundColor
import se.synenia.media.reader.utils.parsedPodcastImageBackgroundColor
import se.synenia.media.reader.utils.parsedQueueIconColor
import se.synenia.media.reader.utils.parsedTextLabelColor
import se.synenia.media.reader.utils.SnackBarHelper

class PodcastStartPageComponent(
    private val componentId: Int,
    private val params: PodcastStartPageComponentParams,
) : StartPageProgressComponent(), KoinComponent {

    /**
     * Resolved lazily through Koin by inject(), so the instance is first fetched when create sends
     * Initialize.
     */
    val viewModel: PodcastStartPageViewModel by inject()
    /**
     * Stored in create so the side-effect handlers can reach the hosting activity. onDestroyView
     * does not clear it; it only stops the collectors.
     */
    private var context: Context? = null
    /**
     * A new scope is made in each create call. Cancelling it in onDestroyView stops both flow
     * collectors at once.
     */
    private var coroutineScope: CoroutineScope? = null
    private var job: Job? = null
    private var viewBinding: StartPageComponentPodcastBinding? = null

    override fun shouldAddToScrollView(): Boolean = true

    override fun onDestroyEntry() {
    }

    override fun onDestroyView() {
        // The collectors end with the view, so they no longer hold the binding and the context.
        coroutineScope?.cancel()
    }

    override fun create(context: Context?, parent: ViewGroup?, startPageView: StartPageView?, savedInstanceState: Bundle?, keyPrefix: String?): View {
        // Both interfaces are required, or create throws before inflating anything or initializing
        // the view model. After this check the compiler also treats context as non-null for the
        // rest of the method.
        if (context !is ViewModelStoreOwner || context !is LifecycleOwner) {
            throw IllegalArgumentException("Context must implement ViewModelStoreOwner and LifecycleOwner")
        }
        // Initialize is sent before the collectors below start, so the view model has the params
        // and componentId before any state is read.
        viewModel.onAction(PodcastComponentAction.Initialize(params, componentId))
        val binding = StartPageComponentPodcastBinding.inflate(LayoutInflater.from(context), parent, false)

        viewBinding = binding
        this.context = context

        // Background
        binding.root.setBackgroundColor(parsedBackgroundColor(params))

        // Header
        binding.header.setTextColor(parsedHeaderTextColor(params))
        binding.header.text = params.header

        // Open podcasts button
        binding.openPodcastsButton.setTextColor(parsedHeaderTextColor(params))
        binding.openPodcastsButton.setOnClickListener {
            viewModel.onAction(PodcastComponentAction.OpenPodcasts)
        }

        // Setup adapter for article view
        binding.articlesList.layoutManager = GridLayoutManager(context, 2, GridLayoutManager.HORIZONTAL, false)
        // The lambdas are passed in this order: play toggle, open, queue toggle. A true flag maps
        // to PlayEpisode or QueueEpisode, and false maps to PauseEpisode or RemoveQueuedEpisode.
        val adapter = PodcastStartPageComponentAdapter(
            PodcastStartPageComponentAdapter.ItemStyleParameters(
                backgroundColor = parsedPodcastEpisodeBackgroundColor(params),
                imageBackgroundColor = parsedPodcastImageBackgroundColor(params),
                titleTextColor = parsedTextLabelColor(params),
                headerTextColor = parsedHeaderTextColor(params),
                descriptionTextColor = parsedDescriptionTextColor(params),
                playIconColor = parsedPlayIconColor(params),
                queueIconColor = parsedQueueIconColor(params),
                imageIsCover = true,
            ),
            { episode, play ->
                if (play) {
                    viewModel.onAction(PodcastComponentAction.PlayEpisode(episode))
                } else {
                    viewModel.onAction(PodcastComponentAction.PauseEpisode(episode))
                }
            },
            { episode ->
                viewModel.onAction(PodcastComponentAction.OpenEpisode(episode))
            },
            { episode, queued ->
                if (queued) {
                    viewModel.onAction(PodcastComponentAction.QueueEpisode(episode))
                } else {
                    viewModel.onAction(PodcastComponentAction.RemoveQueuedEpisode(episode))
                }
            }
        )
        binding.articlesList.adapter = adapter

        // Add gaps between articles
        val spacing = context.resources.getDimensionPixelOffset(R.dimen.start_page_component_articles_grid_spacing)
        // The spacing is a pixel offset read from a dimension resource, so the gap between grid
        // cells follows the device density.
        binding.articlesList.addItemDecoration(ArticlesStartPageComponentItemDecoration(spacing))

        binding.articlesList.itemAnimator = PreviewItemAnimator()

        // Coroutine scope for flow observations
        val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        this.coroutineScope = scope
        // Both collectors are children of one outer coroutine on Dispatchers.Main. Adapter updates
        // and activity starts therefore happen on the main thread, and cancelling the scope ends
        // both.
        job = scope.launch {
            // Each emitted state replaces the adapter's list with state.episodes.
            launch {
                // Observe view model state
                viewModel.container.stateFlow.collect { state: PodcastComponentState ->
                    adapter.submitList(state.episodes)
                }
            }
            // The when covers four side-effect cases, each handed to one of the private helpers
            // below.
            launch {
                // Observe side effects
                viewModel.container.sideEffectFlow.collect { sideEffect ->
                    when (sideEffect) {
                        is PodcastComponentSideEffect.OpenEpisodeScreen -> openPodcastEpisodeDestination(sideEffect.episode)
                        PodcastComponentSideEffect.Authenticate -> authenticate()
                        is PodcastComponentSideEffect.ShowError -> showError(sideEffect.textRes)
                        PodcastComponentSideEffect.OpenPodcastBrowser -> openPodcastBrowser()
                    }
                }
            }
        }

        return binding.root
    }

    override fun hidePlaceholder() {
    }

    override fun invalidate() {
    }

    override fun setupContent() {
    }

    override fun onSaveInstanceState(outState: Bundle, keyPrefix: String) {
    }

    fun onEventMainThread(event: OrientationChangedEvent?) {
    }

    /**
     * Login starts only when the stored context is an AuthorizationHostActivity. With any other
     * context, or after context is null, the Authenticate effect is dropped without notice.
     */
    private fun authenticate() {
        context?.let {
            if (it is AuthorizationHostActivity) AuthorityFactory.getAuthority().login()
        }
    }

    /**
     * Only a StartPageActivity can open the podcast browser; with any other context the effect
     * does nothing.
     */
    private fun openPodcastBrowser() {
        context?.let {
            if (it is StartPageActivity) it.openPodcastBrowser()
        }
    }

    /**
     * Returns without navigating if create never stored a context or binding. Posting to the root
     * view defers the activity start to a later pass of the main thread's message queue.
     */
    private fun openPodcastEpisodeDestination(item: PodcastEpisodeItem) {
        val context = context ?: return
        if (viewBinding == null || viewBinding!!.root == null) return
        viewBinding!!.root.post { startEpisodeActivities(context, item) }
    }

    /**
     * The string resource is resolved against the stored context; if there is none, the error is
     * not shown.
     */
    private fun showError(textRes: Int) {
        val context = context ?: return
        SnackBarHelper.showSnackBar(context.getString(textRes))
    }

    companion object {
        private const val TAG = "PodcastStartPageComponent"

        /**
         * Builds a two-level back stack for the episode. Details goes at index 0 and the episode
         * at index 1, so the episode screen is shown and back returns to that podcast's details.
         */
        private fun startEpisodeActivities(
            context: Context,
            episode: PodcastEpisodeItem,
        ) {
            val intents = arrayOfNulls<Intent>(2)

            // If the episode has no cover image URL, an empty string is passed instead, because
            // the details args take a non-null value.
            val podcastDetailsArgs = PodcastDetailsArgs(
                podcastSlug = episode.podcastSlug,
                podcastTitle = episode.podcastTitle,
                coverImageUrl = episode.podcastCoverImageUrl ?: ""
            )
            intents[0] = PodcastDetailsActivity.podcastDetailsIntent(context, podcastDetailsArgs)

            intents[1] = PodcastEpisodeActivity.podcastEpisodeIntent(
                context,
                episode.podcastSlug,
                episode.podcastTitle,
                episode.artUri,
                episode.slug,
                episode.episode)

            // startActivities launches the array in order, and the last intent, the episode
            // screen, ends up on top.
            context.startActivities(intents)
        }
    }
}
