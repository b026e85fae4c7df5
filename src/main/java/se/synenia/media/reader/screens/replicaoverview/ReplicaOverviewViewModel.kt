/*
 * Drives the replica overview screen: it holds one primary issue plus its insert issues, keeps the
 * set of expanded issues, and publishes the flat list of page items the UI shows. setPrimaryIssue
 * seeds issueDataManager with one IssueData per issue. The manager's itemStream is flattened by
 * generateDisplayItems, combined with selectedIssueSubject, and turned by createOverviewItems into
 * first pages, spreads of expanded issues and interstitial ad items. Clicks end up as effects on
 * the open-page, open-ad and error subjects, and bookmark navigation moves along the filtered
 * list. setPrimaryIssue must run before any fetch result arrives, because the result handlers
 * force-unwrap selectedIssueIdentifier.
 */
package se.synenia.media.reader.screens.replicaoverview

import android.app.Application
import autodispose2.autoDispose
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.runBlocking
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import se.synenia.domain.model.HttpError
import se.synenia.domain.model.InsertIssue
import se.synenia.domain.model.Issue
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.TitleInterstitialAd
import se.synenia.domain.model.net.DataResult
import se.synenia.media.reader.activity.ReadingModeActivity
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.ads.AdsManager
import se.synenia.media.reader.base.R
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.issuemanager.IssueManager
import se.synenia.media.reader.issuemanager.PrenlyIssueManager
import se.synenia.media.reader.replica.interstitials.findAdForPage
import se.synenia.media.reader.screens.replicaoverview.adapter.items.Bookmark
import se.synenia.media.reader.screens.replicaoverview.adapter.items.FirstPageItem
import se.synenia.media.reader.screens.replicaoverview.adapter.items.InterstitialAdItem
import se.synenia.media.reader.screens.replicaoverview.adapter.items.IssueData
import se.synenia.media.reader.screens.replicaoverview.adapter.items.IssueDataManager
import se.synenia.media.reader.screens.replicaoverview.adapter.items.ItemFactory
import se.synenia.media.reader.screens.replicaoverview.adapter.items.OverviewItem
import se.synenia.media.reader.screens.replicaoverview.adapter.items.SpreadItem
import se.synenia.media.reader.screens.replicaoverview.effect.ErrorMessageEffect
import se.synenia.media.reader.screens.replicaoverview.effect.OpenInterstitialAdEffect
import se.synenia.media.reader.screens.replicaoverview.effect.OpenPageEffect
import se.synenia.media.reader.screens.replicaoverview.state.BookmarkNavigatorState
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.utils.ArrayUtils
import se.synenia.media.reader.utils.AutoDisposeViewModel
import se.synenia.media.reader.utils.ConnectivityUtils

class ReplicaOverviewViewModel(application: Application) : AutoDisposeViewModel(application), KoinComponent {

    /**
     * The current selection: either a spread by index, or one interstitial ad placement identified
     * by ad id and page number together.
     */
    sealed class SelectedPage {
        data class Spread(val index: Int) : SelectedPage()
        data class Interstitial(val interstitialId: String, val pageNumber: Int) : SelectedPage()
    }

    private val adsManager: AdsManager by inject()
    private val issueManager: IssueManager = PrenlyIssueManager.getInstance()
    /**
     * Kept as a BehaviorSubject so navigateToBookmark can read the current value. bookmarkStream
     * stays silent until a first bookmark is pushed here, because combineLatest waits for every
     * source.
     */
    private val hoveredBookmarkSubject: BehaviorSubject<Bookmark> = BehaviorSubject.create()
    /**
     * Emits the position, in the filtered item list, of the item carrying the bookmark just
     * navigated to.
     */
    private val goToBookmarkEventSubject = PublishSubject.create<Int>()
    val goToBookmarkEventStream: Observable<Int> = goToBookmarkEventSubject.hide().observeOn(AndroidSchedulers.mainThread())

    val issueDataManager = IssueDataManager()

    /**
     * Starts at the first spread and is replaced in setPrimaryIssue. It is read on the computation
     * thread each time the filtered list is rebuilt.
     */
    private var selectedSpreadPos: SelectedPage = SelectedPage.Spread(0)
    /**
     * Stays null until setPrimaryIssue. openIssue and openInterstitialAd compare against it to
     * decide whether a download is needed.
     */
    private var selectedIssueIdentifier: IssueIdentifier? = null
    /**
     * Passed to ItemFactory for every issue built; set in setPrimaryIssue.
     */
    private var showTitle = true

    // is for internal use, entries should not be emitted outside of this class
    private val selectedIssueSubject = BehaviorSubject.createDefault(ArrayList<IssueIdentifier>())
    /**
     * errorMessageStream delivers these effects on the main thread.
     */
    val errorMessageSubject: PublishSubject<ErrorMessageEffect> = PublishSubject.create()
    val errorMessageStream: Observable<ErrorMessageEffect> = errorMessageSubject.hide().observeOn(AndroidSchedulers.mainThread())
    val openReplicaPageSubject: PublishSubject<OpenPageEffect> = PublishSubject.create()
    val openInterstitialAdSubject: PublishSubject<OpenInterstitialAdEffect> = PublishSubject.create()
    /**
     * This stream has no observeOn, so subscribers receive effects on whichever thread emitted
     * them, including download callback threads.
     */
    val openReplicaPageStream: Observable<OpenPageEffect> = openReplicaPageSubject.hide()
    /**
     * Concatenates the overview items of all issues in the manager's current order, before any
     * filtering.
     */
    private val itemsOverviewStream: Observable<List<OverviewItem>> = issueDataManager.itemStream
        .map { generateDisplayItems(it)}
    val openInterstitialAdStream: Observable<OpenInterstitialAdEffect> = openInterstitialAdSubject.hide()
    /**
     * Runs again whenever either the item list or the expanded set changes. createOverviewItems is
     * a suspend function, so it is run with runBlocking on the computation scheduler. Each
     * subscriber (itemsStream and navigateToBookmark) gets its own run of this chain.
     */
    private val filteredItemStream: Observable<List<OverviewItem>> = Observable.combineLatest(
        itemsOverviewStream.hide(),
        selectedIssueSubject.hide()
    ) { replicaOverviewItems, selectedIssues -> Pair(replicaOverviewItems, selectedIssues) }
        .observeOn(Schedulers.computation())
        .map { (replicaOverviewItems, issueIdentifiers) ->
            runBlocking { //todo this should be handled in another way
                createOverviewItems(issueIdentifiers, replicaOverviewItems)
            }
        }
    val itemsStream: Observable<List<OverviewItem>> = filteredItemStream
        .observeOn(AndroidSchedulers.mainThread())
    /**
     * Re-emits whenever the hovered bookmark, the bookmark list or the displayed items change. If
     * the hovered bookmark is not in the list, index is -1, so previous is false and next is true
     * for any non-empty list. Example: with 3 bookmarks and the middle one hovered, index 1 gives
     * both true.
     */
    val bookmarkStream: Observable<BookmarkNavigatorState> = Observable.combineLatest(
        hoveredBookmarkSubject.hide(),
        issueDataManager.bookmarkStream,
        itemsStream
    ) { hoveredBookmark, bookmarks, overviewItems ->
        val index = bookmarks.indexOf(hoveredBookmark)
        val hasPreviousBookmark = index - 1 >= 0
        val hasNextBookmark = index + 1 < bookmarks.size
        BookmarkNavigatorState(hoveredBookmark.name, hasNextBookmark, hasPreviousBookmark)
    }.observeOn(AndroidSchedulers.mainThread())
    /**
     * Shared guard for openIssue and openInterstitialAd, so a second tap is ignored while an open
     * is in progress. It is set before the open starts and cleared in the download callbacks.
     */
    private var isOpeningIssue = false

    private suspend fun createOverviewItems(
        expandedIssues: List<IssueIdentifier>,
        replicaOverviewItems: List<OverviewItem>
    ): List<OverviewItem> {
        // Local interstitial ads are requested once per distinct title id of the expanded issues,
        // then grouped by titleId so expandInterstitialAds can look them up per issue.
        val interstitialAds = adsManager.interstitialLocalAds(expandedIssues.map(IssueIdentifier::getTitleId).distinct())
            .groupBy(TitleInterstitialAd::titleId)

        // First pages are always kept, spreads only for expanded issues
        val calculatedItems = replicaOverviewItems
            .mapNotNull {
                // Example: with issue A expanded and insert B collapsed, the result is A's first
                // page (expanded), A's spreads, then B's first page (collapsed). Any other item
                // type is dropped here, so ad items are always rebuilt fresh below.
                when (it) {
                    is FirstPageItem -> it.setIsExpanded(expandedIssues.contains(it.issueIdentifier))
                    is SpreadItem -> {
                        if (expandedIssues.contains(it.issueIdentifier)) it else null
                    }
                    else -> null
                }
            }

        // Uses the selection stored at the time of this run to mark the selected ad item.
        return expandInterstitialAds(calculatedItems, interstitialAds, selectedSpreadPos)
    }

    /**
     * Each item is followed by the ad placements found for its pages. A spread offers both its
     * left and right page numbers, and a first page offers its single page. Other types yield an
     * empty page list and get no ads. One ad can produce several placements through findAdForPage.
     */
    private fun expandInterstitialAds(
        overviewItems: List<OverviewItem>,
        interstitialAds: Map<Int, List<TitleInterstitialAd>>,
        selectedPage: SelectedPage
    ): List<OverviewItem> = overviewItems.flatMap { item ->
        val (partName, pages, issueIdentifier) = when (item) {
            is SpreadItem -> Triple(
                item.partName,
                listOf(item.leftPageNumber, item.rightPageNumber),
                item.issueIdentifier
            )
            is FirstPageItem -> Triple(
                item.partName,
                listOf(item.pageNumber),
                item.issueIdentifier
            )
            else -> Triple("", emptyList<Int>(), null)
        }
        // The item is kept first, so its ads appear directly after the page they belong to.
        listOf(item) + (
            (if (pages.isNotEmpty() && issueIdentifier != null)
                interstitialAds[issueIdentifier.titleId].orEmpty()
                    .flatMap { ad ->
                        findAdForPage(
                            ad,
                            partName,
                            pages,
                            emptyList()
                        )
                    }
                    .map { interstitialPage ->
                        InterstitialAdItem(
                            when (selectedPage) {
                                is SelectedPage.Spread -> false
                                is SelectedPage.Interstitial -> {
                                    // An ad item counts as selected only when both the ad id and
                                    // the page number match the selected interstitial. A spread
                                    // selection marks no ad item.
                                    interstitialPage.ad.id == selectedPage.interstitialId &&
                                        interstitialPage.pageNumber == selectedPage.pageNumber
                                }
                            },
                            null,
                            interstitialPage.ad,
                            interstitialPage.pageNumber,
                            issueIdentifier
                        )
                    }
            else
                emptyList()
            )
        )
    }

    /**
     * Takes only the first emission of the filtered list, so each click gives one step and one
     * scroll event.
     */
    private fun navigateToBookmark(bookmarkOffset: Int) {
        filteredItemStream.firstElement().autoDispose(this).subscribe { items ->
            val bookmarks = issueDataManager.bookmarks
            val currentIndex = bookmarks.indexOf(hoveredBookmarkSubject.value)
            // Clamped into the list. Example: with 5 bookmarks, moving +1 from index 4 stays at 4,
            // and -1 from index 0 gives 0. When nothing is hovered (index -1), +1 lands on the
            // first bookmark.
            val newIndex = Math.min(currentIndex + bookmarkOffset, bookmarks.size - 1)
            val newClosestIndex = Math.max(0, newIndex)
            val bookmark = bookmarks[newClosestIndex]
            hoveredBookmarkSubject.onNext(bookmark)

            // Scrolls to the first item holding that bookmark. If no displayed item has it, for
            // example because its issue is collapsed, the hover still changes but no scroll event
            // is sent.
            for (i in items.indices) {
                if (items[i].bookmark == bookmark) {
                    goToBookmarkEventSubject.onNext(i)
                    break
                }
            }
        }
    }

    /**
     * Keeps each issue's own item order and the order of issueItems.
     */
    private fun generateDisplayItems(
        issueItems: List<IssueData>
    ): List<OverviewItem> = mutableListOf<OverviewItem>().let {
        for (issueData in issueItems) {
            it.addAll(issueData.overviewItems)
        }
        it
    }

    // sends request of insert issue to be fetched and updated
    fun fetchIssue(issueIdentifier: IssueIdentifier) {
        // The subscription is tied to this ViewModel through autoDispose. Both success and failure
        // go to updateIssueData.
        issueManager.loadIssue(issueIdentifier)
            .autoDispose(this)
            .subscribe {
                updateIssueData(issueIdentifier, it)
            }
    }

    /**
     * A HashSet is used so an issue is stored once even if expanded repeatedly. The resulting
     * order does not matter, because consumers only test membership and take distinct title ids.
     */
    private fun addSelectedIssue(selectedIssue: IssueIdentifier) {
        val currentSelectedIssues = HashSet(selectedIssueSubject.value)
        currentSelectedIssues.add(selectedIssue)
        selectedIssueSubject.onNext(ArrayList(currentSelectedIssues))
    }

    /**
     * Resets the manager to the new primary issue and its inserts, marks the primary issue
     * expanded, and, when a different context issue is given, loads it asynchronously and merges
     * it in.
     */
    fun setPrimaryIssue(issueContainer: ReadingModeActivity.IssueContainer, spreadPos: SelectedPage) {
        selectedSpreadPos = spreadPos
        val selectedIssueIdentifier = issueContainer.issue.identifier
        this.selectedIssueIdentifier = selectedIssueIdentifier
        issueDataManager.clear()
        // A rebuild happens only when a context issue exists and differs from the issue being
        // shown.
        val rebuild = issueContainer.contextIssueIdentifier != null &&
            issueContainer.issue.identifier != issueContainer.contextIssueIdentifier
        // The title is shown whenever the overview lists more than one issue: a separate context
        // issue, or any inserts.
        showTitle = rebuild || issueContainer.issue.insertIssues.isNotEmpty()

        val items = ArrayList<IssueData>()
        items.add(
            IssueData(
                issueContainer.issue.identifier,
                ItemFactory.createDisplayObjectsForIssue(
                    issueContainer.issue,
                    selectedIssueIdentifier,
                    selectedSpreadPos,
                    showTitle
                ),
                true
            )
        )
        // Each insert starts with only its first page, and its spreads come from fetchIssue when
        // it is expanded. The third IssueData argument is true for fully built issues and false
        // for these inserts.
        items.addAll(createAttachmentData(issueContainer.issue.insertIssues))

        // The order is the primary issue first, then its inserts as listed on the issue.
        val order = ArrayUtils.convert(items) { obj -> obj.issueIdentifier }

        issueDataManager.setData(items)
        // Called after setData, so the manager already knows the primary issue when isIssueLoaded
        // is checked.
        expandIssueAndFetchIfNeeded(issueContainer.issue.identifier)
        issueDataManager.updateOrder(order)

        if (rebuild) {
            // On success, updateIssueContextData replaces the order with the context issue
            // followed by its own inserts.
            issueManager.loadIssue(issueContainer.contextIssueIdentifier)
                .autoDispose(this)
                .subscribe { issueData ->
                    updateIssueContextData(issueData)
                }
        }
    }

    /**
     * A result without data is ignored here; no error message is emitted, unlike in
     * updateIssueData.
     */
    private fun updateIssueContextData(result: DataResult<Issue>) {
        if (result.data != null) {
            val issueData = IssueData(
                result.data.identifier,
                ItemFactory.createDisplayObjectsForIssue(
                    result.data,
                    selectedIssueIdentifier!!,
                    selectedSpreadPos,
                    showTitle
                ),
                true
            )
            val insertIssues = createAttachmentData(result.data.insertIssues)
            val items = ArrayList<IssueData>()
            items.add(issueData)
            items.addAll(insertIssues)

            // Update data and order
            issueDataManager.updateIssueData(items)
            // The new order is the context issue, then its inserts in their listed order.
            val identifiers = ArrayList<IssueIdentifier>()
            identifiers.add(result.data.identifier)
            val insertIssueIdentifiers = ArrayUtils.convert(result.data.insertIssues) { obj -> obj.issueIdentifier }
            identifiers.addAll(insertIssueIdentifiers)
            issueDataManager.updateOrder(identifiers)
        }
    }

    /**
     * Maps each insert to an IssueData holding only its cover item, keeping the input order.
     */
    private fun createAttachmentData(attachments: List<InsertIssue>): List<IssueData> {
        return ArrayUtils.convert(attachments) { attachment ->
            val pages = mutableListOf<OverviewItem>(
                ItemFactory.createFirstPage(attachment)
            )
            IssueData(attachment.issueIdentifier, pages, false)
        }
    }

    /**
     * On success the issue's data is replaced and it stays expanded. On any failure a message is
     * emitted and the issue is collapsed, so it does not stay expanded with no spreads.
     */
    private fun updateIssueData(issueIdentifier: IssueIdentifier, result: DataResult<Issue>) {
        if (result.data != null) {
            val itemList = ItemFactory.createDisplayObjectsForIssue(
                result.data,
                selectedIssueIdentifier!!,
                selectedSpreadPos,
                showTitle)
            val issueData = IssueData(
                result.data.identifier,
                itemList,
                true
            )
            issueDataManager.updateIssueData(issueData)
            return
        } else if (result.error is HttpError.PrenlyHttpError) {
                errorMessageSubject.onNext(ErrorMessageEffect(result.error.localizedMessage))
        } else if ((
                result.error is HttpError.ServerUnreachableError && result.error.cause is SocketTimeoutException
                ) ||
            result.error.cause is UnknownHostException
        ) {
            // Chooses between two string resources, depending on
            // ConnectivityUtils.isConnectedToInternet(). This branch covers timeouts of
            // unreachable-server errors and any error whose cause is UnknownHostException.
            val message = if (ConnectivityUtils.isConnectedToInternet()) {
                SyneniaReaderApplication.getContext()
                    .getString(R.string.connection_error_instructions_retry)
            } else {
                SyneniaReaderApplication.getContext()
                    .getString(R.string.connection_error_server_unavailable_instructions)
            }
            errorMessageSubject.onNext(ErrorMessageEffect(message))
        } else {
            val defaultErrorMessage = SyneniaReaderApplication.getContext()
                .getString(R.string.an_error_occurred)

            errorMessageSubject.onNext(ErrorMessageEffect(defaultErrorMessage))
        }

        removeSelectedIssue(issueIdentifier)
    }

    /**
     * Only changes the expanded set. Loaded data stays in the manager, so expanding again can skip
     * the fetch if the manager still reports the issue as loaded.
     */
    fun collapseIssue(issueIdentifier: IssueIdentifier) {
        removeSelectedIssue(issueIdentifier)
    }

    /**
     * The issue joins the expanded set at once, so its first page turns expanded immediately. Its
     * spreads appear once the fetch completes and the manager emits.
     */
    fun expandIssueAndFetchIfNeeded(issueIdentifier: IssueIdentifier) {
        if (!issueDataManager.isIssueLoaded(issueIdentifier)) {
            fetchIssue(issueIdentifier)
        }
        addSelectedIssue(issueIdentifier)
    }

    /**
     * Removing an identifier that is not in the set still emits, which triggers one more rebuild
     * of the list.
     */
    private fun removeSelectedIssue(insertIssueIdentifier: IssueIdentifier) {
        val currentSelectedInserts = HashSet(selectedIssueSubject.value)
        currentSelectedInserts.remove(insertIssueIdentifier)
        selectedIssueSubject.onNext(ArrayList(currentSelectedInserts))
    }

    /**
     * Feeds both bookmarkStream and the starting point of the next navigateToBookmark step.
     */
    fun updateBookmarkHovered(bookmark: Bookmark) {
        hoveredBookmarkSubject.onNext(bookmark)
    }

    /**
     * For an ad in the issue already open, the effect is emitted at once. For another issue, that
     * issue is downloaded first, marked as read, and then the effect is emitted.
     */
    private fun openInterstitialAd(adItem: InterstitialAdItem) {
        if (isOpeningIssue) {
            return
        }
        isOpeningIssue = true
        val issueIdentifier = adItem.issueIdentifier
        if (issueIdentifier == selectedIssueIdentifier) {
            // Item inside current issue selected
            openInterstitialAdSubject.onNext(OpenInterstitialAdEffect(adItem))
        } else {
            IssueDownloadService.forIssue(issueIdentifier)
                .with(object : IssueDownloadService.DownloadCallback() {
                    override fun onDownloadProgress(position: Long, totalLength: Long) {}
                    override fun onDownloadStarted() {}
                    override fun onDownloaded(issueIdentifiers: Array<IssueIdentifier>) {
                        IssueInfoCache.getWriter(issueIdentifier).setRead(true).commit()
                        openInterstitialAdSubject.onNext(OpenInterstitialAdEffect(adItem))
                        isOpeningIssue = false
                    }

                    override fun onAccessDenied() {}
                    override fun onFail(exception: Throwable) {
                        var message = SyneniaReaderApplication.getContext()
                            .getString(R.string.snackbar_open_issue_failed)
                        errorMessageSubject.onNext(
                            ErrorMessageEffect(message)
                        )
                        isOpeningIssue = false
                    }

                    // This callback also clears the guard, allowing a new open even when no
                    // download or failure callback follows.
                    override fun hideProgressBar() {
                        isOpeningIssue = false
                    }
                }).fetch()
        }
    }

    /**
     * Works like openInterstitialAd, and also shows a loading indicator on the tapped spread.
     */
    private fun openIssue(
        issueIdentifier: IssueIdentifier,
        spreadId: Int,
        pageId: Int
    ) {
        if (isOpeningIssue) {
            return
        }
        isOpeningIssue = true
        // The indicator is turned off only in hideProgressBar.
        issueDataManager.setLoadingIndicator(issueIdentifier, spreadId, true)
        if (issueIdentifier == selectedIssueIdentifier) {
            // Item inside current issue selected
            openReplicaPageSubject.onNext(OpenPageEffect(issueIdentifier, spreadId, pageId))
        } else {
            IssueDownloadService.forIssue(issueIdentifier)
                .with(object : IssueDownloadService.DownloadCallback() {
                    override fun onDownloadProgress(position: Long, totalLength: Long) {}
                    override fun onDownloadStarted() {}
                    override fun onDownloaded(issueIdentifiers: Array<IssueIdentifier>) {
                        IssueInfoCache.getWriter(issueIdentifier).setRead(true).commit()
                        openReplicaPageSubject.onNext(
                            OpenPageEffect(
                                issueIdentifier,
                                spreadId,
                                pageId
                            )
                        )
                        isOpeningIssue = false
                    }

                    override fun onAccessDenied() {}
                    override fun onFail(exception: Throwable) {
                        val message = SyneniaReaderApplication.getContext()
                            .getString(R.string.snackbar_open_issue_failed)
                        errorMessageSubject.onNext(
                            ErrorMessageEffect(message)
                        )
                        isOpeningIssue = false
                    }

                    override fun hideProgressBar() {
                        // Clears the spread's loading indicator set at the start of openIssue,
                        // along with the guard.
                        issueDataManager.setLoadingIndicator(issueIdentifier, spreadId, false)
                        isOpeningIssue = false
                    }
                }).fetch()
        }
    }

    /**
     * Moves one bookmark forward, clamped at the last bookmark.
     */
    fun nextBookmarkClicked() {
        navigateToBookmark(1)
    }

    /**
     * Moves one bookmark back, clamped at the first bookmark.
     */
    fun previousBookmarkClicked() {
        navigateToBookmark(-1)
    }

    fun pageClicked(issueIdentifier: IssueIdentifier, spreadId: Int, pageNumber: Int) {
        // If we want to open one of the current issue pages, navigate immediately
        openIssue(issueIdentifier, spreadId, pageNumber)
    }

    /**
     * Ignored while another open is in progress.
     */
    fun interstitialAdClicked(interstitialAdItem: InterstitialAdItem) {
        openInterstitialAd(interstitialAdItem)
    }
}
