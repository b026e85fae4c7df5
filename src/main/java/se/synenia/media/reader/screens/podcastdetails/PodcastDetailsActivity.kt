/*
 * Hosts one podcast channel's Compose screen above a mini audio player, and hands sign-in and
 * purchase requests to a LoginPurchaseLifecycleManager. onCreate reads the channel arguments from
 * the intent and builds the screen's view model with them. It then shows or hides the player
 * whenever that view model's isScrolledToTop flag changes. Login results that arrive as new
 * intents go to the same manager. The companion builds the intent that carries the arguments.
 */
package se.synenia.media.reader.screens.podcastdetails

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.content.IntentCompat
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.activity.BaseFragmentActivity
import se.synenia.media.reader.activity.LoginPurchaseLifecycleManager
import se.synenia.media.reader.audio.AudioPlayerHost
import se.synenia.media.reader.audio.AudioPlayerViewModel
import se.synenia.media.reader.audio.setupAudioPlayer
import se.synenia.media.reader.audio.setupBackPressHandling
import se.synenia.media.reader.databinding.ActivityComposeAudioPlayerBinding
import se.synenia.media.reader.dialog.AuthorizationHostActivity
import se.synenia.media.reader.net.authorization.BaseAuthority
import se.synenia.media.reader.screens.podcastdetails.view.PodcastDetailsScreen
import se.synenia.media.reader.ui.util.setContentWithKoin
import unnamed.BillingProduct

/** One podcast channel ([PodcastDetailsScreen]) over the mini player, which hides while the list scrolls down. */
class PodcastDetailsActivity : BaseFragmentActivity(), AuthorizationHostActivity, AudioPlayerHost {

    lateinit var binding: ActivityComposeAudioPlayerBinding
    private val audioPlayerViewModel: AudioPlayerViewModel by viewModel()
    /**
     * Built at construction from this activity and its result registry. onCreate adds it as a
     * lifecycle observer only once the arguments are found.
     */
    private val loginLifecycleManager = LoginPurchaseLifecycleManager(this, this, activityResultRegistry)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments end the activity here, before the manager is observed and before
        // binding is set.
        val args = IntentCompat.getParcelableExtra(intent, ARG_PODCAST, PodcastDetailsArgs::class.java) ?: return finish()
        lifecycle.addObserver(loginLifecycleManager)
        binding = ActivityComposeAudioPlayerBinding.inflate(layoutInflater)
        binding.composeView.setContentWithKoin {
            // parametersOf(args) hands the parsed arguments to Koin for the view model's
            // construction.
            val viewModel = koinViewModel<PodcastDetailsViewModel>(parameters = { parametersOf(args) })
            val state by viewModel.state.collectAsState()
            // Keyed on isScrolledToTop, so the effect reruns only when the flag flips. The player
            // shows at the top and hides otherwise.
            LaunchedEffect(state.isScrolledToTop) {
                if (state.isScrolledToTop) showAudioPlayer() else hideAudioPlayer()
            }
            // Back from the screen finishes the activity.
            PodcastDetailsScreen(podcast = args, onBackPressed = { finish() }, viewModel = viewModel)
        }
        // The mini player gets its own AudioPlayerViewModel, separate from the screen's view
        // model.
        binding.audioPlayer.setupAudioPlayer(this, audioPlayerViewModel)
        binding.audioPlayer.setupBackPressHandling(this)
        setContentView(binding.root)
    }

    /**
     * These four host methods only forward to the lifecycle manager.
     */
    override fun initiatePurchaseFlow(product: BillingProduct, couponCode: String?, issueIdentifier: IssueIdentifier) =
        loginLifecycleManager.initiatePurchaseFlow(product, couponCode, issueIdentifier)

    override fun setDialogIsOpen(isOpen: Boolean) = loginLifecycleManager.setDialogIsOpen(isOpen)

    override fun startAuthorityActivity(authority: BaseAuthority?, activityClass: Class<out Activity?>?, requestCode: Int, bundle: Bundle?) =
        loginLifecycleManager.startAuthorityActivity(authority, activityClass, requestCode, bundle)

    override fun startOAuthActivity(uri: Uri) = loginLifecycleManager.startOAuthActivity(uri)

    /**
     * handleLogin sees the new intent before super.onNewIntent runs.
     */
    override fun onNewIntent(intent: Intent) {
        loginLifecycleManager.handleLogin(intent)
        super.onNewIntent(intent)
    }

    /**
     * Called from the LaunchedEffect above, which exists only once onCreate has set binding.
     */
    override fun showAudioPlayer() = binding.audioPlayer.animateAppear()

    override fun hideAudioPlayer() = binding.audioPlayer.animateHide()

    companion object {
        private const val ARG_PODCAST = "podcast"

        fun startPodcastDetailsActivity(context: Context, args: PodcastDetailsArgs) {
            context.startActivity(podcastDetailsIntent(context, args))
        }

        // The arguments travel as a Parcelable extra under ARG_PODCAST, the key onCreate reads
        // them back with.
        fun podcastDetailsIntent(context: Context, args: PodcastDetailsArgs): Intent =
            Intent(context, PodcastDetailsActivity::class.java).putExtra(ARG_PODCAST, args)
    }
}
