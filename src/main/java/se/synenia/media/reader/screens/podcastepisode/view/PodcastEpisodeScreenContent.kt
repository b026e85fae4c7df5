/*
 * Renders one podcast episode with Compose. The entry point collects the view model's state and
 * side effects and picks a narrow or a wide layout. Both layouts share one details block, which
 * turns taps into PodcastEpisodeAction values that go straight to the view model's onAction.
 * Scrolling in either layout reports a ScreenScrolled action. Side effects arrive on a flow and
 * become either a snackbar or a login request.
 */
package se.synenia.media.reader.screens.podcastepisode.view

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import se.synenia.domain.model.PodcastEpisode
import se.synenia.media.reader.base.R
import se.synenia.media.reader.base.generic.extension.formatAudioDuration
import se.synenia.media.reader.dialog.AuthorizationHostActivity
import se.synenia.media.reader.net.authorization.AuthorityFactory
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeAction
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeSideEffect
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeState
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeViewModel
import se.synenia.media.reader.ui.theme.Dimensions
import se.synenia.media.reader.ui.theme.PrenlyTheme
import se.synenia.media.reader.ui.util.isWideScreen
import se.synenia.media.reader.ui.view.AddToPlaylistIconButton
import se.synenia.media.reader.ui.view.ConnectedScrollVisibility
import se.synenia.media.reader.ui.view.PagerTopBar
import se.synenia.media.reader.ui.view.PlayTextButton
import se.synenia.media.reader.ui.view.PodcastChannelImage
import se.synenia.media.reader.ui.view.PremiumBadge
import se.synenia.media.reader.ui.view.SmallBodyText
import se.synenia.media.reader.ui.view.SmallLabelText
import se.synenia.media.reader.ui.view.TitleText
import se.synenia.media.reader.ui.view.hideOnScroll
import se.synenia.media.reader.utils.SnackBarHelper
import se.synenia.media.reader.utils.formatDate

/** One podcast episode: its image, date and length, title, description, play/pause and queue. */
@Composable
fun PodcastEpisodeScreen(
    podcastId: String,
    episodeGuid: String,
    episode: PodcastEpisode?,
    onBack: () -> Unit,
    viewModel: PodcastEpisodeViewModel,
) {
    // collectAsState recomposes the screen each time the view model's state emits a new
    // PodcastEpisodeState.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    // Keyed on the view model, so the collection starts once and restarts only if a different view
    // model is passed; it uses the context captured from this composition.
    LaunchedEffect(viewModel) {
        viewModel.sideEffect.collect { handleSideEffect(context, it) }
    }
    PrenlyTheme {
        // The top bar shows the podcast name, or an empty title while podcastName is null, and its
        // back action calls onBack.
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = { PagerTopBar(Modifier.fillMaxWidth(), viewModel.podcastName.orEmpty(), onBack) },
        ) { padding ->
            Column(Modifier.padding(padding)) {
                // Both layouts get the same state and the same action callback, so only the
                // arrangement differs between phone and wide screens.
                if (isWideScreen()) TabletContent(state, viewModel::onAction, onBack) else Content(state, viewModel::onAction)
            }
        }
    }
}

@Composable
private fun Content(state: PodcastEpisodeState, onAction: (PodcastEpisodeAction) -> Unit) {
    // hideOnScroll maps Hide to true and any other visibility to false; the bottom padding is the
    // media player's supportScrollPadding, not the large padding used on the other three sides.
    Column(
        modifier = Modifier.fillMaxSize().hideOnScroll { onAction(PodcastEpisodeAction.ScreenScrolled(it == ConnectedScrollVisibility.Hide)) }
            .verticalScroll(rememberScrollState())
            .padding(Dimensions.Padding.large, Dimensions.Padding.large, Dimensions.Padding.large, Dimensions.MediaPlayer.supportScrollPadding),
        verticalArrangement = Arrangement.spacedBy(Dimensions.Spacing.large),
    ) {
        // The image is drawn only once an episode is loaded, centred and at most 400 dp wide; a
        // null cover URL becomes an empty string.
        state.episode?.let { PodcastChannelImage(Modifier.widthIn(max = 400.dp).align(Alignment.CenterHorizontally), imageUrl = it.coverImageUrl.orEmpty()) }
        // Draws nothing while the episode is null, so during loading this column may be empty.
        EpisodeDetails(state, onAction)
    }
}

/** The wide layout: the image beside the details. */
@Composable
internal fun TabletContent(state: PodcastEpisodeState, onAction: (PodcastEpisodeAction) -> Unit, onBack: () -> Unit) {
    Row(
        modifier = Modifier.fillMaxSize().padding(Dimensions.Padding.xlarge),
        horizontalArrangement = Arrangement.spacedBy(Dimensions.Spacing.xlarge),
    ) {
        // Unlike the narrow layout, the image is drawn even before the episode loads, with an
        // empty URL; equal weights give image and details half the width each.
        PodcastChannelImage(Modifier.weight(1f), imageUrl = state.episode?.coverImageUrl.orEmpty())
        // Only the details column scrolls, so the image stays in place while hideOnScroll reports
        // the scroll direction.
        Column(
            modifier = Modifier.weight(1f).hideOnScroll { onAction(PodcastEpisodeAction.ScreenScrolled(it == ConnectedScrollVisibility.Hide)) }
                .verticalScroll(rememberScrollState()).padding(bottom = Dimensions.MediaPlayer.supportScrollPadding),
            verticalArrangement = Arrangement.spacedBy(Dimensions.Spacing.large),
        ) {
            EpisodeDetails(state, onAction)
        }
    }
}

@Composable
private fun EpisodeDetails(state: PodcastEpisodeState, onAction: (PodcastEpisodeAction) -> Unit) {
    // Returns early with no UI while no episode is set, so every line below can use a non-null
    // episode.
    val episode = state.episode ?: return
    val context = LocalContext.current
    // One label made of the formatted date, " / " and the full, not abbreviated, duration,
    // upper-cased as a whole; a null publishDate is passed to formatDate as it is.
    SmallLabelText((formatDate(episode.publishDate) + " / " + episode.duration.formatAudioDuration(context, abbreviate = false)).uppercase(), maxLines = 1)
    if (episode.showPremiumLabel) PremiumBadge()
    TitleText(episode.displayTitle)
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimensions.Spacing.medium)) {
        // Label, icon state and action all follow isPlaying, so one tap pauses a playing episode
        // and plays a paused one.
        PlayTextButton(
            text = stringResource(if (episode.isPlaying) R.string.action_pause else R.string.action_play),
            isPlaying = episode.isPlaying,
            onClick = { onAction(if (episode.isPlaying) PodcastEpisodeAction.PauseEpisode else PodcastEpisodeAction.PlayEpisode) },
        )
        // Same pattern for the queue: a queued episode sends RemoveQueuedEpisode, any other sends
        // QueueEpisode.
        AddToPlaylistIconButton(
            isQueued = episode.isQueued,
            onClick = { onAction(if (episode.isQueued) PodcastEpisodeAction.RemoveQueuedEpisode else PodcastEpisodeAction.QueueEpisode) },
        )
    }
    // A null description shows as empty text.
    SmallBodyText(episode.description.orEmpty())
}

/**
 * Called for each side effect the LaunchedEffect collects; the when covers both subclasses of the
 * sealed class, so a new side effect needs a branch here.
 */
private fun handleSideEffect(context: Context, effect: PodcastEpisodeSideEffect) {
    when (effect) {
        is PodcastEpisodeSideEffect.ShowError -> SnackBarHelper.showSnackBar(context.getString(effect.textRes))
        // Login is started only from a host that can run it.
        PodcastEpisodeSideEffect.Authenticate -> if (context is AuthorizationHostActivity) AuthorityFactory.getAuthority().login()
    }
}
