/*
 * Construction fetches the issue in Params; onIssueOpened then builds the first Loaded state,
 * picks the start location, sends any opening effect and starts loading the title's ads and latest
 * issues. Once the title's issue list is known, and again whenever the pager rests,
 * fetchNeighbours fetches the issues on either side of the shown one. Each stays in loadingIssues
 * until it lands in issuesData. Actions move the location; update rewrites only the data.
 */
package se.synenia.media.reader.replica.screens

import androidx.lifecycle.ViewModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import se.synenia.domain.model.InterstitialAd
import se.synenia.domain.model.Issue
import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.ads.AdsManager
import se.synenia.media.reader.base.R
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.issuemanager.IssueManager
import se.synenia.media.reader.replica.ReplicaSearchBoxes
import se.synenia.media.reader.replica.screens.state.IssueData
import se.synenia.media.reader.replica.screens.state.ReplicaData
import se.synenia.media.reader.replica.screens.state.ReplicaLocation
import se.synenia.media.reader.replica.screens.state.ReplicaScreenAction
import se.synenia.media.reader.replica.screens.state.ReplicaScreenSideEffect
import se.synenia.media.reader.replica.screens.state.ReplicaScreenState
import se.synenia.media.reader.replica.screens.state.ReplicaSubDestination
import se.synenia.media.reader.replica.screens.state.location
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import timber.log.Timber

/**
 * The replica reader's state: fetches the issue to open, then the issues before and after it in
 * its title and the title's interstitial ads, and follows where the reader stands.
 */
class ReplicaViewModel(
    private val params: Params,
    private val issueManager: IssueManager,
    private val adsManager: AdsManager,
) : ViewModel() {

    /** What the reader was opened with; spread, page, search boxes and destination may be absent. */
    data class Params(
        val contextIssueId: IssueIdentifier,
        val issueId: IssueIdentifier,
        val searchBoxes: ReplicaSearchBoxes?,
        val spreadId: Int?,
        val pageNumber: Int?,
        val destination: ReplicaSubDestination?,
    )

    /**
     * Starts as Loading and becomes Loaded once the first issue arrives. Every later value is a
     * copy of a Loaded state, so it never goes back to Loading.
     */
    private val mutableState = MutableStateFlow<ReplicaScreenState>(ReplicaScreenState.Loading)
    val state: StateFlow<ReplicaScreenState> = mutableState
    /**
     * Effects wait until collected, and receiveAsFlow gives each one to a single collector only
     * once; unlike the state, they are not replayed.
     */
    private val sideEffects = Channel<ReplicaScreenSideEffect>(Channel.BUFFERED)
    val sideEffect: Flow<ReplicaScreenSideEffect> = sideEffects.receiveAsFlow()
    private val disposables = CompositeDisposable()

    init {
        // No onFailed here: if the opening issue fails, the state stays Loading and only the error
        // message is sent.
        fetch(params.issueId) { issue -> onIssueOpened(issue) }
    }

    fun sendAction(action: ReplicaScreenAction) {
        val state = mutableState.value as? ReplicaScreenState.Loaded ?: return
        when (action) {
            is ReplicaScreenAction.OnPageSelected -> state.replicaItems(action.mode).getOrNull(action.position)?.let { item ->
                val location = item.location()
                // Reselecting the item at the current location keeps the state, including
                // articleId; moving to a new location clears articleId.
                if (location != state.location) {
                    mutableState.value = state.copy(location = location, articleId = null)
                }
            }
            // The neighbours of the issue shown are fetched once the pager rests on it.
            is ReplicaScreenAction.OnPageStateIdle -> fetchNeighbours(state.location.issueId)
            is ReplicaScreenAction.UpdateArticleId -> {
                val issue = state.currentIssueData(action.mode).issue
                // An unknown article, or one on page 0 or below, keeps the current page. An
                // article on page 12 moves the location to page 12 of the issue shown in that
                // mode.
                val pageNumber = issue.getArticleInfo(action.articleId)?.pageNumber?.takeIf { it > 0 } ?: state.location.pageNumber
                mutableState.value = state.copy(location = ReplicaLocation(issue.identifier, pageNumber), articleId = action.articleId)
                sideEffects.trySend(ReplicaScreenSideEffect.OnArticleUpdated)
            }
            is ReplicaScreenAction.ShowReplicaIssue -> state.data.issuesData[action.issueId]?.let {
                // Only issues already in issuesData can be shown; any other id is ignored.
                mutableState.value = state.copy(location = ReplicaLocation(action.issueId, it.issue.firstPageNumber()), articleId = null)
            }
            is ReplicaScreenAction.ShowReplicaSpread ->
                mutableState.value = state.copy(location = ReplicaLocation(action.issueId, action.pageNumber), articleId = null)
            is ReplicaScreenAction.ShowInterstitialAd ->
                mutableState.value = state.copy(location = ReplicaLocation(action.issueId, action.pageNumber, action.adId), articleId = null)
        }
    }

    private fun onIssueOpened(issue: Issue) {
        // With no spreads there is nothing to show, so the screen is asked to close and nothing
        // else is loaded.
        if (issue.replicaSpreads.isEmpty()) {
            sideEffects.trySend(ReplicaScreenSideEffect.CloseScreen)
            return
        }
        val destination = params.destination
        val articlePage = (destination as? ReplicaSubDestination.Article)?.let { issue.getArticleInfo(it.articleId)?.pageNumber }
        val spreadPage = params.spreadId?.let { id -> issue.replicaSpreads.firstOrNull { it.id == id }?.firstPageNumber }
        // The first match wins: an article destination's page, then the page asked for, then the
        // asked spread's first page, then the search hits' page, then the first spread's first
        // page. For example, pageNumber 4 with a spread starting at 6 opens at 4.
        val pageNumber = articlePage ?: params.pageNumber ?: spreadPage ?: params.searchBoxes?.pageNumber ?: issue.firstPageNumber()
        // The attachments item is chosen only for the CollectiveWork destination when the issue
        // has inserted issues; otherwise the plain page location is used.
        val location = if (destination == ReplicaSubDestination.CollectiveWork && issue.insertIssues.isNotEmpty()) {
            ReplicaLocation(issue.identifier, pageNumber, attachments = true)
        } else {
            ReplicaLocation(issue.identifier, pageNumber)
        }
        mutableState.value = ReplicaScreenState.Loaded(
            ReplicaData(params.contextIssueId, mapOf(issue.identifier to IssueData(issue)), searchBoxes = params.searchBoxes),
            location
        )
        // The progress bar is hidden here only when the cache says both text and media are
        // downloaded.
        IssueInfoCache[issue.identifier]?.takeIf { it.isTextDownloaded && it.isMediaDownloaded }?.let {
            sideEffects.trySend(ReplicaScreenSideEffect.SetProgressBarVisibility(false))
        }
        when (destination) {
            is ReplicaSubDestination.Article ->
                sideEffects.trySend(ReplicaScreenSideEffect.OpenArticle(params.contextIssueId, issue.identifier, destination.articleId))
            ReplicaSubDestination.Overview ->
                sideEffects.trySend(ReplicaScreenSideEffect.OpenOverview(params.contextIssueId, issue.identifier))
            else -> {}
        }
        loadAds(issue.titleId)
        // On success, the title's latest issues, asked for with TITLE_ISSUES_LIMIT, become
        // titleIssues, and then the shown issue's neighbours are fetched. A failed result changes
        // nothing, and an error is only logged.
        disposables.add(
            issueManager.requestLatestIssuesStream(issue.titleId, TITLE_ISSUES_LIMIT)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    if (result.indicatesSuccess()) {
                        update { copy(titleIssues = result.data.map { it.identifier }) }
                        (mutableState.value as? ReplicaScreenState.Loaded)?.let { fetchNeighbours(it.location.issueId) }
                    }
                }, { Timber.w(it) })
        )
    }

    private fun fetchNeighbours(issueId: IssueIdentifier) {
        val state = mutableState.value as? ReplicaScreenState.Loaded ?: return
        if (state.location.issueId != issueId) return
        // An issue already in issuesData or in loadingIssues is skipped, so each neighbour has at
        // most one fetch running. It enters loadingIssues before its fetch starts and leaves it
        // when the fetch fails or when its issue is stored.
        listOfNotNull(state.previousIssue(), state.nextIssue())
            .filter { it !in state.data.issuesData && it !in state.data.loadingIssues }
            .forEach { neighbour ->
                update { copy(loadingIssues = loadingIssues + neighbour) }
                // Taking a failed neighbour out of loadingIssues lets a later rest of the pager
                // try it again.
                fetch(neighbour, { update { copy(loadingIssues = loadingIssues - neighbour) } }) { issue ->
                    update { copy(issuesData = issuesData + (issue.identifier to IssueData(issue, adsFor(issue))), loadingIssues = loadingIssues - neighbour) }
                }
            }
    }

    private fun loadAds(titleId: Int) {
        disposables.add(
            adsManager.interstitialAds(titleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ titleAds ->
                    ads[titleAds.titleId] = titleAds.ads
                    // Every issue already loaded gets the ads for its own title. Issues fetched
                    // later get them through adsFor, and an issue of a title with no stored ads
                    // gets an empty list.
                    update { copy(issuesData = issuesData.mapValues { (_, data) -> data.copy(ads = adsFor(data.issue)) }) }
                }, { Timber.w(it) })
        )
    }

    private val ads = HashMap<Int, List<InterstitialAd>>()

    private fun adsFor(issue: Issue) = ads[issue.titleId].orEmpty()

    /** Fetches the issue (on the main thread when done); on a failure [onFailed] runs and the message shows. */
    private fun fetch(issueId: IssueIdentifier, onFailed: () -> Unit = {}, onFetched: (Issue) -> Unit) {
        // Success is the first callback with a non-null issue. Of the download callbacks, only
        // access denied and failure count, and both run onFailed and then send the message.
        IssueDownloadService.forIssue(issueId).with { _, issue, _, _, _ -> issue?.let(onFetched) }
            .with(object : IssueDownloadService.DownloadCallback() {
                override fun onDownloadProgress(position: Long, totalLength: Long) {}
                override fun onDownloadStarted() {}
                override fun onDownloaded(issueIdentifiers: Array<IssueIdentifier>) {}
                override fun onAccessDenied() = failed()
                override fun onFail(exception: Throwable) = failed()
                override fun hideProgressBar() {}
                private fun failed() {
                    onFailed()
                    showMessage()
                }
            }).fetch()
    }

    private fun showMessage() {
        sideEffects.trySend(ReplicaScreenSideEffect.ShowMessage(SyneniaReaderApplication.getContext().getString(R.string.toastmsg_issue_loading_error)))
    }

    /**
     * Before the first Loaded state this does nothing; it never moves the location.
     */
    private fun update(change: ReplicaData.() -> ReplicaData) {
        val state = mutableState.value as? ReplicaScreenState.Loaded ?: return
        mutableState.value = state.copy(data = state.data.change())
    }

    /**
     * Disposing the title-issue and ad subscriptions keeps their results from reaching the state
     * after the screen is gone.
     */
    override fun onCleared() {
        disposables.clear()
        super.onCleared()
    }

    private fun Issue.firstPageNumber(): Int = replicaSpreads.firstOrNull()?.firstPageNumber ?: 0

    companion object {
        private const val TITLE_ISSUES_LIMIT = 50
    }
}
