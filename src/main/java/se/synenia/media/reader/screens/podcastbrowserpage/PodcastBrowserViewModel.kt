/*
 * Drives the podcast browser screen with Orbit MVI. onAction turns UI actions into intents that
 * either reduce PodcastBrowserState or post one-off side effects for navigation, errors and back
 * presses. The channel list comes from PodcastManager when the container is created and again on
 * Refresh. isLoading is raised before each fetch and cleared after it, on success and on failure.
 */
package se.synenia.media.reader.screens.podcastbrowserpage

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.koin.android.annotation.KoinViewModel
import org.orbitmvi.orbit.Container
import org.orbitmvi.orbit.ContainerHost
import org.orbitmvi.orbit.viewmodel.container
import se.synenia.media.reader.base.R
import se.synenia.media.reader.podcastmanager.PodcastManager

@KoinViewModel
class PodcastBrowserViewModel(
    val podcastManager: PodcastManager,
) : ViewModel(), ContainerHost<PodcastBrowserState, PodcastBrowserSideEffect> {

    override val container: Container<PodcastBrowserState, PodcastBrowserSideEffect> =
        container<PodcastBrowserState, PodcastBrowserSideEffect>(
            initialState = PodcastBrowserState(),
            onCreate = {
                loadPodcasts()
            })

    val state: StateFlow<PodcastBrowserState> = container.stateFlow

    val sideEffect: Flow<PodcastBrowserSideEffect> = container.sideEffectFlow

    fun onAction(action: PodcastBrowserAction) {
        when (action) {
            is PodcastBrowserAction.ItemClicked -> openPodcast(action.podcastItem.slug)
            PodcastBrowserAction.Refresh -> {
                // loadPodcasts is suspend, so it needs a coroutine here, even though it launches
                // its own coroutine inside.
                viewModelScope.launch {
                    loadPodcasts()
                }
            }

            is PodcastBrowserAction.ScreenScrolled -> updateScrollState(action)
            PodcastBrowserAction.BackPressed -> backPressed()
        }
    }

    /**
     * Returns the launched Job; each state change is sent as its own intent.
     */
    private suspend fun loadPodcasts() = viewModelScope.launch {
        intent {
            reduce { state.copy(isLoading = true) }
        }
        val result = podcastManager.getPodcasts()
        // On failure, an error is posted and loading is stopped, while the previously loaded
        // podcastChannels stay in state.
        if (!result.indicatesSuccess()) {
            postError(R.string.an_error_occurred)
            intent {
                reduce { state.copy(isLoading = false) }
            }
            return@launch
        }
        // data is assumed non-null after success; a null author, description or cover URL becomes
        // an empty string.
        val podcasts = result.data!!.map { podcast ->
            PodcastChannelItem(
                slug = podcast.slug,
                title = podcast.title,
                publication = podcast.author.orEmpty(),
                description = podcast.description.orEmpty(),
                showPremiumLabel = podcast.showPremiumLabel,
                imageUrl = podcast.coverImageUrl.orEmpty(),
            )
        }
        intent {
            reduce {
                state.copy(
                    isLoading = false,
                    podcastChannels = podcasts
                )
            }
        }
    }

    private fun openPodcast(podcastSlug: String) = intent {
        // If the slug is not among the loaded channels, nothing is posted.
        val podcast = state.podcastChannels.find { it.slug == podcastSlug } ?: return@intent
        postSideEffect(PodcastBrowserSideEffect.OpenPodcast(podcast))
    }

    private fun postError(stringRes: Int) = intent {
        postSideEffect(PodcastBrowserSideEffect.ShowError(stringRes))
    }

    private fun updateScrollState(action: PodcastBrowserAction.ScreenScrolled) = intent {
        // Scrolling down hides scroll-to-top; any other scroll shows it.
        reduce { state.copy(showScrollToTop = !action.isScrollingDown) }
    }

    private fun backPressed() = intent {
        postSideEffect(PodcastBrowserSideEffect.BackPressed)
    }
}
