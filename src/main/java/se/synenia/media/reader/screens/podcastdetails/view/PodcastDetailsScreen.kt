/*
 * Builds the podcast channel details screen: a header with cover art, a play button for the latest
 * episode, title and description, followed by a paged list of episode cards. PodcastDetailsScreen
 * gets a PodcastDetailsViewModel from Koin, seeded with the screen arguments, and collects its
 * state. It then draws either the phone or the tablet layout, and both pass every user event back
 * as a PodcastDetailsAction to viewModel.onAction. One-off side effects from the view model are
 * collected separately and handled by handleSideEffect: opening the episode screen, showing a
 * snackbar or starting login. episodeItems adds the episode rows to a lazy list and keeps sending
 * LoadMoreEpisodes while the state reports more pages.
 */
package se.synenia.media.reader.screens.podcastdetails.view

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf
import se.synenia.media.reader.base.R
import se.synenia.media.reader.base.generic.extension.formatAudioDuration
import se.synenia.media.reader.dialog.AuthorizationHostActivity
import se.synenia.media.reader.net.authorization.AuthorityFactory
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsAction
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsArgs
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsSideEffect
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsState
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsViewModel
import se.synenia.media.reader.screens.podcastdetails.PodcastEpisodeItem
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeActivity
import se.synenia.media.reader.ui.preview.DevicesPreview
import se.synenia.media.reader.ui.theme.Dimensions
import se.synenia.media.reader.ui.theme.PrenlyTheme
import se.synenia.media.reader.ui.util.isWideScreen
import se.synenia.media.reader.ui.view.AddToPlaylistIconButton
import se.synenia.media.reader.ui.view.LabelText
import se.synenia.media.reader.ui.view.PlayPauseIconButton
import se.synenia.media.reader.ui.view.PlayTextButton
import se.synenia.media.reader.ui.view.PremiumBadge
import se.synenia.media.reader.ui.view.PodcastChannelImage
import se.synenia.media.reader.ui.view.SmallBodyText
import se.synenia.media.reader.ui.view.SmallLabelText
import se.synenia.media.reader.ui.view.SmallText
import se.synenia.media.reader.ui.view.SmallTitleText
import se.synenia.media.reader.ui.view.TitleText
import se.synenia.media.reader.utils.formatDate
import se.synenia.media.reader.utils.SnackBarHelper

/**
 * Phone layout. Inside the app theme, a Scaffold gets its top bar and body from
 * ContentTopBarLambda and ContentBodyLambda, which return composable functions that are called at
 * once. The Scaffold's inner padding is handed to the body so the content is laid out below the
 * top bar.
 */
@Composable
internal fun Content(
    state: PodcastDetailsState,
    onBackPressed: () -> Unit,
    onAction: (PodcastDetailsAction) -> Unit
) = PrenlyTheme {
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { ContentTopBarLambda(state, onBackPressed, 0)() }
    ) { padding ->
        ContentBodyLambda(onAction, 0, state)(padding)
    }
}

@DevicesPreview
@Composable
private fun ContentPreview() = PrenlyTheme {
    // Renders a default-constructed PodcastDetailsState with no-op callbacks, so the preview shows
    // whatever those defaults produce.
    Content(state = PodcastDetailsState(), onBackPressed = {}, onAction = {})
}

@Composable
private fun EpisodeCard(
    modifier: Modifier = Modifier,
    roundedCorner: Boolean = false,
    content: @Composable ColumnScope.() -> Unit
) {
    // Only PodcastEpisodesHeader passes true. The header card gets a 50dp top-end curve, while
    // episode cards keep square corners and stack flush beneath it.
    val radius = if (roundedCorner) 50.dp else 0.dp

    // Only the top end corner is rounded
    Card(
        modifier = modifier,
        shape = RoundedCornerShape(
            topStart = 0.dp,
            topEnd = radius,
            bottomEnd = 0.dp,
            bottomStart = 0.dp
        ),
        colors = CardDefaults.cardColors(containerColor = Color.White),
        content = content
    )
}

/**
 * The cover image is capped at maxImageHeight, 400dp by default, and centered. Below it come the
 * latest-episode button and the title block, drawn over a background picture.
 */
@Composable
internal fun Header(
    modifier: Modifier = Modifier,
    state: PodcastDetailsState,
    maxImageHeight: Dp = 400.dp,
    onAction: (PodcastDetailsAction) -> Unit
) {
    Column(
        modifier = modifier
    ) {
        PodcastChannelImage(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .heightIn(max = maxImageHeight)
                .padding(horizontal = Dimensions.PodcastDetailsScreen.channelImagePadding),
            cornerRadius = 12,
            imageUrl = state.imageUrl
        )
        Spacer(modifier = Modifier.height(Dimensions.Spacing.large))
        // The click lambda reads state.isPlaying from the current composition. When playback
        // changes, the new state recomposes the button, so the next tap sends the opposite action.
        PlayTextButton(
            modifier = Modifier.align(Alignment.CenterHorizontally),
            text = stringResource(R.string.latest_episode),
            isPlaying = state.isPlaying,
            onClick = {
                if (state.isPlaying) {
                    onAction(PodcastDetailsAction.PauseLatestEpisode)
                } else {
                    onAction(PodcastDetailsAction.PlayLatestEpisode)
                }
            }
        )
        Spacer(modifier = Modifier.height(Dimensions.Spacing.large))
        // The background image is placed first in the Box, so the text column is drawn on top of
        // it. Crop scaling fills the width without distorting the picture.
        Box(
            modifier = Modifier.fillMaxWidth()
        ) {
            Image(
                painter = painterResource(se.synenia.media.reader.R.drawable.podcast_background),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.Crop
            )
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimensions.PodcastDetailsScreen.contentPadding)
            ) {
                // The spacer sits inside the condition, so non-premium channels get no empty gap
                // above the title.
                if (state.showPremiumLabel) {
                    PremiumBadge()
                    Spacer(modifier = Modifier.height(Dimensions.Spacing.medium))
                }

                TitleText(state.title)
                LabelText(state.publication.uppercase())
                Spacer(modifier = Modifier.height(Dimensions.Spacing.large))
                SmallBodyText(state.description)
                Spacer(modifier = Modifier.height(Dimensions.Spacing.xlarge))
            }
        }
    }
}

@Composable
fun PodcastDetailsScreen(
    podcast: PodcastDetailsArgs,
    onBackPressed: () -> Unit,
    viewModel: PodcastDetailsViewModel = koinViewModel(parameters = { parametersOf(podcast) })
) {
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current

    // Keyed on the view model, so side-effect collection starts once and restarts only if a
    // different view model instance is passed in. It is cancelled when the screen leaves
    // composition.
    LaunchedEffect(viewModel) {
        launch {
            viewModel.sideEffects.collect {
                handleSideEffect(context, it)
            }
        }
    }

    // isWideScreen is read on every recomposition, so a change in width can swap between the
    // tablet and phone layouts while the same state is kept.
    if (isWideScreen()) {
        TabletContent(state, onBackPressed, viewModel::onAction)
    } else {
        Content(state, onBackPressed, viewModel::onAction)
    }
}


/**
 * One episode card. Tapping anywhere in the content column sends the open-episode action built by
 * OpenEpisodeLambda. The play/pause and playlist buttons have their own handlers. The divider
 * below the description is left out when isLastItem is true.
 */
@Composable
private fun PodcastEpisode(
    modifier: Modifier = Modifier,
    episode: PodcastEpisodeItem,
    isLastItem: Boolean = false,
    onAction: (PodcastDetailsAction) -> Unit
) {
    val context = LocalContext.current

    // Episode card
    EpisodeCard(
        modifier = modifier
    ) {
        // Episode content
        Column(
            modifier = Modifier
                .clickable(onClick = OpenEpisodeLambda(onAction, episode))
                .fillMaxWidth()
                .padding(
                    start = Dimensions.PodcastDetailsScreen.episodeHorizontalPadding,
                    top = Dimensions.Padding.large
                )
        ) {
            Row(
                modifier = Modifier.fillMaxWidth()
            ) {
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .padding(top = Dimensions.PodcastDetailsScreen.episodeVerticalPadding)
                ) {
                    // Joins the formatted date, a " / " separator and the full, unabbreviated
                    // duration into one uppercased line, cut to a single line.
                    SmallLabelText(
                        (formatDate(episode.date) + " / "
                                + episode.duration.formatAudioDuration(context, abbreviate = false)).uppercase(),
                        maxLines = 1
                    )
                    // The premium badge goes between the meta line and the title, with its own
                    // spacer, only for premium episodes.
                    if (episode.showPremiumLabel) {
                        Spacer(modifier = Modifier.height(Dimensions.Spacing.medium))
                        PremiumBadge()
                    }
                    Spacer(modifier = Modifier.height(Dimensions.Spacing.medium))
                    SmallTitleText(episode.title, maxLines = 2)
                }

                // Media buttons
                Row(
                    modifier = Modifier.padding(end = 4.dp)
                ) {
                    PlayPauseIconButton(
                        isPlaying = episode.isPlaying,
                        onClick = PlaybackToggleLambda(episode, onAction)
                    )
                    // isQueued shows whether the episode is already in the playlist.
                    // PlaylistToggleLambda builds the action that this button sends.
                    AddToPlaylistIconButton(
                        isQueued = episode.inPlaylist,
                        onClick = PlaylistToggleLambda(episode, onAction)
                    )
                }
            }
            // Episode description
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = Dimensions.Spacing.medium,
                        end = Dimensions.PodcastDetailsScreen.episodeHorizontalPadding
                    )
            ) {
                SmallText(episode.description, maxLines = 2)
                Spacer(modifier = Modifier.height(Dimensions.Padding.large))
                // Leaving out the divider on the final card means the list ends without a trailing
                // rule above the loading row or the bottom edge.
                if (!isLastItem) {
                    HorizontalDivider(modifier = Modifier.fillMaxWidth())
                }
            }
        }
    }
}

@Composable
internal fun PodcastEpisodesHeader(modifier: Modifier = Modifier) {
    // The empty Text gives the card the height of one empty text line. Combined with the rounded
    // top-end corner, it forms the curved top edge of the episode list.
    EpisodeCard(
        modifier = modifier,
        roundedCorner = true
    ) { Text(text = "") }
}

/**
 * Tablet layout with the same Scaffold structure as Content, but its top bar and body come from
 * TabletTopBarLambda and TabletContentHeaderLambda.
 */
@Composable
private fun TabletContent(
    state: PodcastDetailsState,
    onBackPressed: () -> Unit,
    onAction: (PodcastDetailsAction) -> Unit
) = PrenlyTheme {
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = { TabletTopBarLambda(state, onBackPressed, 0)() }
    ) { padding ->
        // Each pane takes half of the width; the header and the episode list scroll apart.
        TabletContentHeaderLambda(onAction, 0, state)(padding)
    }
}

/**
 * Adds one header item, then one item per episode, then the optional paging row. Callers must
 * place this inside a LazyColumn or another LazyListScope.
 */
internal fun LazyListScope.episodeItems(
    state: PodcastDetailsState,
    onAction: (PodcastDetailsAction) -> Unit
) {
    item { PodcastEpisodesHeader() }
    // If episodes is empty, items composes nothing, so the last() call inside the item lambda
    // never runs on an empty list. isLastItem is true for the item that equals the list's final
    // element.
    items(state.episodes) { item ->
        PodcastEpisode(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimensions.PodcastDetailsScreen.contentPadding),
            episode = item,
            isLastItem = state.episodes.last() == item,
            onAction = onAction
        )
    }
    // The row exists only while more pages remain, so once hasMore turns false no further
    // LoadMoreEpisodes is sent. Inside, the LaunchedEffect sits in the not-loading branch of
    // AnimatedContent: each time loading ends and this branch is composed again, the effect starts
    // anew and asks for the next page, so paging continues as long as the row stays visible.
    if (state.hasMore) item {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimensions.Padding.small),
            contentAlignment = Alignment.Center
        ) {
            AnimatedContent(
                targetState = state.isLoadingMore,
                label = "load_podcast_episodes"
            ) { loading ->
                if (loading) {
                    CircularProgressIndicator()
                } else {
                    // Requests the next page once this row is shown
                    LaunchedEffect(Unit) { onAction(PodcastDetailsAction.LoadMoreEpisodes) }
                }
            }
        }
    }
}

/**
 * Turns each view-model side effect into a platform action using the given context.
 * OpenEpisodeScreen starts PodcastEpisodeActivity with the podcast and episode details. ShowError
 * resolves the string resource and shows it in a snackbar.
 */
internal fun handleSideEffect(
    context: Context,
    effect: PodcastDetailsSideEffect
) {
    when (effect) {
        is PodcastDetailsSideEffect.OpenEpisodeScreen ->
            PodcastEpisodeActivity.startPodcastEpisodeActivity(
                context,
                effect.podcastId,
                effect.podcastTitle,
                effect.podcastCoverImageUrl,
                effect.episodeId,
                effect.episode
            )
        is PodcastDetailsSideEffect.ShowError ->
            SnackBarHelper.showSnackBar(context.getString(effect.textRes))
        // Login starts only when the context is an AuthorizationHostActivity. In any other context
        // this effect does nothing.
        PodcastDetailsSideEffect.Authenticate ->
            if (context is AuthorizationHostActivity) {
                AuthorityFactory.getAuthority().login()
            }
    }
}
