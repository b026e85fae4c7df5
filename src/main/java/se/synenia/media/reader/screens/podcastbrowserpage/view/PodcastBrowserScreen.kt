/*
 * Shows a pull-to-refresh grid of podcast channels and turns taps, refreshes, back presses and
 * scroll visibility into actions sent to the view model. PodcastBrowserScreen reads the view
 * model's state for drawing and, in a separate coroutine, its one-off side effects. Content lays
 * out the top bar and grid, and PodcastChannelItem draws each cell. Data moves in one direction:
 * the UI sends actions, the view model updates state or emits a side effect, and handleSideEffect
 * acts on the Android context by opening details, showing a snackbar or finishing the activity.
 */
package se.synenia.media.reader.screens.podcastbrowserpage.view

import android.app.Activity
import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import se.synenia.media.reader.base.R
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastBrowserAction
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastBrowserSideEffect
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastBrowserState
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastBrowserViewModel
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastChannelItem
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsActivity
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsArgs
import se.synenia.media.reader.ui.theme.Dimensions
import se.synenia.media.reader.ui.theme.PrenlyTheme
import se.synenia.media.reader.ui.view.ConnectedScrollVisibility
import se.synenia.media.reader.ui.view.ItemBodyText
import se.synenia.media.reader.ui.view.ItemHeaderText
import se.synenia.media.reader.ui.view.PagerTopBar
import se.synenia.media.reader.ui.view.PodcastChannelImage
import se.synenia.media.reader.ui.view.PremiumBadge
import se.synenia.media.reader.ui.view.PullToRefresh
import se.synenia.media.reader.ui.view.SmallItemLabelText
import se.synenia.media.reader.ui.view.hideOnScroll
import se.synenia.media.reader.utils.SnackBarHelper

@Composable
fun PodcastBrowserScreen(
    viewModel: PodcastBrowserViewModel = koinViewModel(),
    showBackButton: Boolean = false,
) {
    // collectAsState recomposes this screen on each new state value, and the by delegate lets
    // state be read as a plain PodcastBrowserState.
    val state by viewModel.state.collectAsState()
    val context = LocalContext.current
    // Keyed on viewModel, so collection restarts only when a different view model instance is
    // passed; the coroutine is cancelled when this composable leaves composition, and the context
    // captured here is the one current at launch.
    LaunchedEffect(viewModel) {
        launch {
            // collect suspends for as long as the effect runs, handling side effects one at a time
            // in the order they are emitted.
            viewModel.container.sideEffectFlow.collect {
                handleSideEffect(context, it)
            }
        }
    }
    Content(
        state = state,
        showBackButton = showBackButton,
        onAction = viewModel::onAction,
    )
}

@Composable
private fun Content(
    state: PodcastBrowserState,
    showBackButton: Boolean,
    onAction: (PodcastBrowserAction) -> Unit,
) {
    PrenlyTheme {
        Scaffold(
            modifier = Modifier.fillMaxSize(),
            topBar = {
                PagerTopBar(
                    modifier = Modifier.fillMaxWidth(),
                    title = stringResource(R.string.tab_title_podcasts),
                    onBackPressed = if (showBackButton) {
                        {
                            // Back is routed through the view model rather than handled here; the
                            // activity is finished only when the BackPressed side effect comes
                            // back to handleSideEffect.
                            onAction.invoke(PodcastBrowserAction.BackPressed)
                        }
                    } else {
                        null
                    },
                )
            }
        ) { padding ->
            PullToRefresh(
                modifier = Modifier.fillMaxSize(),
                loading = state.isLoading,
                onRefresh = { onAction(PodcastBrowserAction.Refresh) },
            ) {
                val podcastChannels = state.podcastChannels
                // Adaptive(400.dp) fits as many columns as allow at least 400dp each, so a
                // 360dp-wide area gets one column and an 840dp-wide area gets two columns of
                // 420dp. The Scaffold padding is applied here so the grid starts below the top
                // bar.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(400.dp),
                    modifier = Modifier
                        .padding(padding)
                        .fillMaxSize()
                        .hideOnScroll { hideState ->
                            when (hideState) {
                                // Hide maps to ScreenScrolled(true) and Show to
                                // ScreenScrolled(false); any other visibility value sends nothing.
                                ConnectedScrollVisibility.Hide -> onAction.invoke(PodcastBrowserAction.ScreenScrolled(true))
                                ConnectedScrollVisibility.Show -> onAction.invoke(PodcastBrowserAction.ScreenScrolled(false))
                                else -> Unit
                            }
                        },
                    contentPadding = PaddingValues(
                        start = 0.dp,
                        top = Dimensions.Padding.medium,
                        end = 0.dp,
                        bottom = Dimensions.Padding.medium
                    )
                ) {
                    // Keying by slug keeps each cell's identity when the list changes, and slugs
                    // must be unique within the list because lazy grids reject duplicate keys.
                    items(
                        items = podcastChannels,
                        key = { it.slug },
                    ) { item ->
                        PodcastChannelItem(
                            modifier = Modifier,
                            podcastChannel = item,
                            onAction = onAction,
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun PodcastChannelItem(
    modifier: Modifier = Modifier,
    podcastChannel: PodcastChannelItem,
    onAction: (PodcastBrowserAction) -> Unit,
) {
    // clickable comes before padding, so the touch area and ripple cover the padding too, and the
    // caller's modifier is chained last with then, so it applies inside that padding.
    Row(
        modifier = Modifier
            .clickable { onAction(PodcastBrowserAction.ItemClicked(podcastChannel)) }
            .padding(
                horizontal = Dimensions.List.horizontalPadding,
                vertical = Dimensions.List.verticalPadding,
            )
            .then(modifier),
        horizontalArrangement = Arrangement.spacedBy(Dimensions.Spacing.large),
    ) {
        PodcastChannelImage(
            modifier = Modifier.size(Dimensions.Podcast.channelImageSize),
            imageUrl = podcastChannel.imageUrl,
        )
        Column(verticalArrangement = Arrangement.spacedBy(Dimensions.Spacing.medium)) {
            Row(modifier = Modifier.fillMaxWidth()) {
                // weight(1f) gives the title column all the width left in the row.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(Dimensions.Spacing.medium),
                ) {
                    if (podcastChannel.showPremiumLabel) {
                        PremiumBadge()
                    }
                    ItemHeaderText(
                        text = podcastChannel.title,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // uppercase() uses the default locale, so the publication label is shown in
                    // capitals however the source text is cased.
                    SmallItemLabelText(
                        text = podcastChannel.publication.uppercase(),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            ItemBodyText(
                text = podcastChannel.description,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

private fun handleSideEffect(context: Context, effect: PodcastBrowserSideEffect) {
    when (effect) {
        is PodcastBrowserSideEffect.OpenPodcast -> {
            // The arguments are positional, so their order must follow the parameter order of
            // PodcastDetailsArgs. Several are strings, and swapping two of them would still
            // compile.
            PodcastDetailsActivity.startPodcastDetailsActivity(
                context,
                PodcastDetailsArgs(
                    effect.podcast.slug,
                    effect.podcast.title,
                    effect.podcast.publication,
                    effect.podcast.description,
                    effect.podcast.imageUrl,
                    effect.podcast.showPremiumLabel,
                ),
            )
        }

        is PodcastBrowserSideEffect.ShowError -> {
            // textRes is a string resource id, resolved to text through the context before it is
            // shown.
            SnackBarHelper.showSnackBar(context.getString(effect.textRes))
        }

        PodcastBrowserSideEffect.BackPressed -> {
            // as? gives null when the context is not itself an Activity, for example when it is a
            // wrapping context, and the back press then does nothing.
            val activity = context as? Activity
            activity?.finish()
        }
    }
}
