/*
 * Shows one podcast episode in a Compose screen above an audio player view, and builds the intents
 * that open it. onCreate reads the podcast and episode extras and finishes at once if they are
 * insufficient. Otherwise it creates a view model from them, and that model's showMediaPlayer
 * state drives the player's appear and hide animations. The login, authorization and purchase
 * calls below are forwarded to one LoginPurchaseLifecycleManager, which is registered as a
 * lifecycle observer only after the extras pass the check. New intents are handed to the same
 * manager for login handling.
 */
package se.synenia.media.reader.screens.podcastepisode

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.core.os.BundleCompat
import org.koin.android.ext.android.inject
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.PodcastEpisode
import se.synenia.media.reader.activity.BaseFragmentActivity
import se.synenia.media.reader.activity.LoginPurchaseLifecycleManager
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.audio.AudioPlayerHost
import se.synenia.media.reader.audio.AudioPlayerViewModel
import se.synenia.media.reader.audio.setupAudioPlayer
import se.synenia.media.reader.audio.setupBackPressHandling
import se.synenia.media.reader.databinding.ActivityComposeAudioPlayerBinding
import se.synenia.media.reader.dialog.AuthorizationHostActivity
import se.synenia.media.reader.net.authorization.BaseAuthority
import se.synenia.media.reader.screens.podcastepisode.view.PodcastEpisodeScreen
import se.synenia.media.reader.ui.util.setContentWithKoin
import se.synenia.media.reader.utils.updateStatusBarColor
import unnamed.BillingProduct

class PodcastEpisodeActivity : BaseFragmentActivity(), AuthorizationHostActivity, AudioPlayerHost {

    /**
     * Assigned only on the valid-extras path of onCreate, so showAudioPlayer and hideAudioPlayer
     * depend on that path having run.
     */
    lateinit var binding: ActivityComposeAudioPlayerBinding
    private val audioPlayerViewModel: AudioPlayerViewModel by inject()
    /**
     * Created in a property initializer, before onCreate runs, with the activity's result
     * registry, and shared by the login, authorization and purchase overrides of this class.
     */
    private val loginLifecycleManager = LoginPurchaseLifecycleManager(this, this, activityResultRegistry)

    override fun initiatePurchaseFlow(product: BillingProduct, couponCode: String?, issueIdentifier: IssueIdentifier): Unit = loginLifecycleManager.initiatePurchaseFlow(product, couponCode, issueIdentifier)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.updateStatusBarColor()

        val podcastId = intent.getStringExtra(ARG_PODCAST_ID)
        val podcastName = intent.getStringExtra(ARG_PODCAST_NAME)
        val podcastCoverImageUrl = intent.getStringExtra(ARG_PODCAST_COVER_IMAGE_URL)
        val episodeId = intent.getStringExtra(ARG_PODCAST_EPISODE_ID)
        // BundleCompat gives a typed parcelable lookup across API levels; the result is null when
        // the intent has no extras or no episode under this key.
        val episode: PodcastEpisode? = intent.extras?.let {
            BundleCompat.getParcelable(it, ARG_PODCAST_EPISODE, PodcastEpisode::class.java)
        }

        // A podcast id and either the episode itself or its id are required
        if (podcastId == null || episode == null && episodeId == null) finish() else {
            lifecycle.addObserver(loginLifecycleManager)

            binding = ActivityComposeAudioPlayerBinding.inflate(layoutInflater)

            binding.composeView.setContentWithKoin {
                // The guard above ensures episode is non-null whenever episodeId is null, so the
                // !! cannot throw. If the intent carried only the parcelled episode, its slug is
                // used as the episode identifier.
                val viewModel = koinViewModel<PodcastEpisodeViewModel>(parameters = { parametersOf(podcastId, podcastName, podcastCoverImageUrl, episodeId ?: episode!!.slug, episode) })
                val state by viewModel.state.collectAsState()

                // Keyed on the flag, so the effect runs at first composition and again only when
                // showMediaPlayer changes, triggering one animation per change.
                LaunchedEffect(state.showMediaPlayer) {
                    if (state.showMediaPlayer) showAudioPlayer() else hideAudioPlayer()
                }

                PodcastEpisodeScreen(podcastId, episode?.guid.orEmpty(), episode, onBack = { finish() }, viewModel = viewModel)
            }
            // The player view is wired to the shared AudioPlayerViewModel and to back-press
            // handling before the inflated root becomes the content view.
            binding.audioPlayer.setupAudioPlayer(this, audioPlayerViewModel)
            binding.audioPlayer.setupBackPressHandling(this)
            setContentView(binding.root)
        }

    }

    override fun setDialogIsOpen(isOpen: Boolean) = loginLifecycleManager.setDialogIsOpen(isOpen)

    override fun startAuthorityActivity(authority: BaseAuthority?, activityClass: Class<out Activity?>?, requestCode: Int, bundle: Bundle?) =
        loginLifecycleManager.startAuthorityActivity(authority, activityClass, requestCode, bundle)

    override fun startOAuthActivity(uri: Uri) = loginLifecycleManager.startOAuthActivity(uri)

    /**
     * A login result arriving as a new intent reaches the manager before the base class processes
     * the intent.
     */
    override fun onNewIntent(intent: Intent) {
        handleIntent(intent)
        super.onNewIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        loginLifecycleManager.handleLogin(intent)
    }

    override fun onResume() {
        super.onResume()
        // Re-registers this activity with the application on every resume, so the registration
        // follows whichever activity came to the foreground last.
        SyneniaReaderApplication.setCurrentActivity(this)
    }

    override fun showAudioPlayer() = binding.audioPlayer.animateAppear()

    override fun hideAudioPlayer() = binding.audioPlayer.animateHide()

    companion object {

        const val ARG_PODCAST_ID = "podcast_id"
        const val ARG_PODCAST_NAME = "podcast_name"
        const val ARG_PODCAST_COVER_IMAGE_URL = "podcast_cover_image_url"
        const val ARG_PODCAST_EPISODE = "episode"
        const val ARG_PODCAST_EPISODE_ID = "episode_id"

        // Unlike podcastEpisodeIntent, this requires a non-null podcast name.
        fun startPodcastEpisodeActivity(context: Context, podcastId: String, podcastName: String, podcastCoverUrl: String?, podcastEpisodeId: String,  episode: PodcastEpisode?) {
            context.startActivity(podcastEpisodeIntent(context,podcastId,podcastName,podcastCoverUrl,podcastEpisodeId,episode))
        }

        // The slug is stored under the episode-id key, so intents built here always satisfy the
        // check in onCreate. The episode parcel is added only when it is non-null.
        fun podcastEpisodeIntent(context: Context, podcastId: String, podcastName: String?, podcastCoverUrl : String?, podcastEpisodeSlug: String, podcastEpisode: PodcastEpisode?): Intent {
            val intent = Intent(context, PodcastEpisodeActivity::class.java)
            intent.putExtra(ARG_PODCAST_ID, podcastId)
            intent.putExtra(ARG_PODCAST_EPISODE_ID, podcastEpisodeSlug)
            intent.putExtra(ARG_PODCAST_NAME, podcastName)
            intent.putExtra(ARG_PODCAST_COVER_IMAGE_URL, podcastCoverUrl)
            podcastEpisode?.let { intent.putExtra(ARG_PODCAST_EPISODE, it) }
            return intent
        }
    }

}
