/*
 * Holds the replica reader's screen state and turns it into adapter items. A Loaded state keeps
 * the loaded issues and a ReplicaLocation. From these it builds, once per mode, a flat list with
 * the issues oldest first: spread or page items, each followed by its interstitial ads, and an
 * attachments item at the end of an issue. isAt and location() map between a location and an item,
 * so the UI can go from an adapter position to a location and back. The labels and the button
 * flags come from the current item and from the title's issue list.
 */
package se.synenia.media.reader.replica.screens.state

import android.content.res.Resources
import se.synenia.domain.model.InterstitialAd
import se.synenia.domain.model.Issue
import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.R
import se.synenia.media.reader.replica.ReplicaSearchBoxes
import se.synenia.media.reader.replica.screens.InterstitialItem
import se.synenia.media.reader.replica.screens.ReplicaAttachmentItem
import se.synenia.media.reader.replica.screens.ReplicaItem
import se.synenia.media.reader.replica.screens.ReplicaSpreadItem

/** An issue the reader holds, with the interstitial ads of its title. */
data class IssueData(val issue: Issue, val ads: List<InterstitialAd> = emptyList())

/**
 * The issues the reader holds (the opened one and the neighbours loaded around it), the title's
 * issues newest first, and the neighbours being fetched.
 */
data class ReplicaData(
    val contextIssueId: IssueIdentifier,
    val issuesData: Map<IssueIdentifier, IssueData>,
    val titleIssues: List<IssueIdentifier> = emptyList(),
    val loadingIssues: Set<IssueIdentifier> = emptySet(),
    val searchBoxes: ReplicaSearchBoxes? = null,
)

/** Where the reader stands: a page of an issue, or the ad after it, or the issue's attachments. */
data class ReplicaLocation(
    val issueId: IssueIdentifier,
    val pageNumber: Int,
    val adId: String? = null,
    val attachments: Boolean = false,
)

/**
 * Either still loading or a loaded snapshot. Loaded is an immutable data class, so each change
 * makes a new instance with fresh, unbuilt item lists.
 */
sealed class ReplicaScreenState {
    data object Loading : ReplicaScreenState()

    data class Loaded(
        val data: ReplicaData,
        val location: ReplicaLocation,
        val articleId: Int? = null,
    ) : ReplicaScreenState() {

        /**
         * Built once, on first use, and cached for this instance. LazyThreadSafetyMode.NONE takes
         * no lock.
         */
        private val spreadItems by lazy(LazyThreadSafetyMode.NONE) { buildItems(ReplicaScreenMode.Spread) }
        private val pageItems by lazy(LazyThreadSafetyMode.NONE) { buildItems(ReplicaScreenMode.Page) }

        /** The loaded issues oldest first; issues not in the title's list come last. */
        private val orderedIssues: List<IssueData>
            get() = data.issuesData.values.sortedByDescending {
                // Example: titleIssues [C, B, A] gives C=0, B=1, A=2, and sorting descending
                // yields A, B, C. An issue missing from the list maps to Int.MIN_VALUE and sorts
                // last.
                data.titleIssues.indexOf(it.issue.identifier).let { index -> if (index == -1) Int.MIN_VALUE else index }
            }

        fun replicaItems(mode: ReplicaScreenMode): List<ReplicaItem> =
            if (mode == ReplicaScreenMode.Spread) spreadItems else pageItems

        /**
         * This is the first item that isAt the location. When no item matches, -1 is raised to 0,
         * so the first item is used.
         */
        fun adapterPosition(mode: ReplicaScreenMode): Int =
            replicaItems(mode).indexOfFirst { it.isAt(location) }.coerceAtLeast(0)

        fun currentReplicaItem(mode: ReplicaScreenMode): ReplicaItem = replicaItems(mode)[adapterPosition(mode)]

        /**
         * Looks up by location.issueId and ignores mode. getValue throws when that issue is not in
         * issuesData, so location must name a loaded issue.
         */
        fun currentIssueData(mode: ReplicaScreenMode): IssueData = data.issuesData.getValue(location.issueId)

        /**
         * Page numbers start at 1, so page 1 gives index 0.
         */
        fun currentPageIndex(): Int = location.pageNumber - 1

        /** The article last read, or else the first article on the current page. */
        fun currentArticleId(mode: ReplicaScreenMode): Int? =
            articleId ?: currentIssueData(mode).issue.articles.firstOrNull { it.pageNumber == location.pageNumber }?.id

        fun pageNumberLabel(resources: Resources, mode: ReplicaScreenMode): String {
            // A spread item lists its pages joined by a dash: pages 4 and 5 give "4-5". Ads and
            // attachments fall back to location.pageNumber.
            val pages = when (val item = currentReplicaItem(mode)) {
                is ReplicaSpreadItem -> item.pages.joinToString("-") { it.pageNumber.toString() }
                else -> location.pageNumber.toString()
            }
            // The issue's page count is the highest lastPageNumber over its spreads, or 0 when it
            // has no spreads.
            val lastPage = currentIssueData(mode).issue.replicaSpreads.maxOfOrNull { it.lastPageNumber } ?: 0
            return resources.getString(R.string.replica_page_label, pages, lastPage)
        }

        /**
         * Sharing is on only while a page or spread item is shown, not an ad or the attachments.
         */
        fun shareSpreadEnabled(mode: ReplicaScreenMode): Boolean = currentReplicaItem(mode) is ReplicaSpreadItem

        /** Reading another issue than the one the reader was opened for (an attachment or a neighbour). */
        fun isSecondaryReadingMode(mode: ReplicaScreenMode): Boolean =
            currentIssueData(mode).issue.identifier != data.contextIssueId

        /**
         * titleIssues is newest first, so the previous (older) issue sits at the next index. At B
         * in [C, B, A] this gives A. It is null for the oldest issue or for an issue not in the
         * list.
         */
        fun previousIssue(): IssueIdentifier? = data.titleIssues.indexOf(location.issueId).takeIf { it != -1 }
            ?.let { data.titleIssues.getOrNull(it + 1) }

        /**
         * The newer issue sits one index earlier. takeIf { it > 0 } rules out both the newest
         * issue (index 0) and an unknown one (-1). At B in [C, B, A] this gives C.
         */
        fun nextIssue(): IssueIdentifier? = data.titleIssues.indexOf(location.issueId).takeIf { it > 0 }
            ?.let { data.titleIssues[it - 1] }

        /**
         * mode is unused; both buttons depend only on the title's issue list.
         */
        fun prevButtonEnabled(mode: ReplicaScreenMode): Boolean = previousIssue() != null

        fun nextButtonEnabled(mode: ReplicaScreenMode): Boolean = nextIssue() != null

        /**
         * True while the older neighbour is in loadingIssues, meaning it is being fetched.
         */
        fun prevLoadingVisible(mode: ReplicaScreenMode): Boolean = previousIssue()?.let { it in data.loadingIssues } ?: false

        fun nextLoadingVisible(mode: ReplicaScreenMode): Boolean = nextIssue()?.let { it in data.loadingIssues } ?: false

        /**
         * Searches both mode lists, so an id from either layout is found. Calling it builds both
         * lazy lists.
         */
        fun findItem(id: Long): ReplicaItem? = (spreadItems.asSequence() + pageItems.asSequence()).firstOrNull { it.id == id }

        /**
         * Issues are laid out in orderedIssues order. For each spread, Spread mode makes one item
         * with both pages and Page mode one item per page, each followed by its matching ads.
         */
        private fun buildItems(mode: ReplicaScreenMode): List<ReplicaItem> = orderedIssues.flatMap { issueData ->
            val issue = issueData.issue
            val items = mutableListOf<ReplicaItem>()
            issue.replicaSpreads.forEachIndexed { index, spread ->
                val pages = listOfNotNull(spread.leftPage, spread.rightPage)
                // Example: a spread with pages 2 and 3 gives [[2,3]] in Spread mode and [[2],[3]]
                // in Page mode. In both modes index stays the spread's index.
                val groups = if (mode == ReplicaScreenMode.Spread) listOf(pages) else pages.map { listOf(it) }
                // In Spread mode all ads of the group come after the one spread item, the left
                // page's ads first. An ad with no partName matches a spread in any part.
                groups.forEach { group ->
                    items.add(ReplicaSpreadItem(index, issue.identifier, spread, group))
                    // An ad follows the page it is set after, in the part it belongs to.
                    group.forEach { page ->
                        issueData.ads.filter { it.pageNumber == page.pageNumber && (it.partName == null || it.partName == spread.part) }
                            .forEach { items.add(InterstitialItem(index, issue.identifier, page.pageNumber, it)) }
                    }
                }
            }
            // The attachments item comes after the issue's last spread and is given the spread
            // count. An issue without insert issues gets no such item.
            if (issue.insertIssues.isNotEmpty()) {
                items.add(ReplicaAttachmentItem(issue.identifier, issue.replicaSpreads.size, 0, issue.insertIssues))
            }
            items
        }
    }
}

/**
 * Matches only items of the location's issue. A spread or page item matches a page it holds when
 * the location names no ad and no attachments. An ad item matches when both the ad id and the page
 * match. The attachments item matches when the location asks for attachments. Any other item type
 * never matches.
 */
private fun ReplicaItem.isAt(location: ReplicaLocation): Boolean = issueId == location.issueId && when (this) {
    is ReplicaSpreadItem -> location.adId == null && !location.attachments && pages.any { it.pageNumber == location.pageNumber }
    is InterstitialItem -> adToShowOnPage.id == location.adId && pageNumber == location.pageNumber
    is ReplicaAttachmentItem -> location.attachments
    else -> false
}

/** Where the reader stands when it shows [item]. */
fun ReplicaItem.location(): ReplicaLocation = when (this) {
    is InterstitialItem -> ReplicaLocation(issueId, pageNumber, adToShowOnPage.id)
    is ReplicaSpreadItem -> ReplicaLocation(issueId, pages.firstOrNull()?.pageNumber ?: spread.firstPageNumber)
    is ReplicaAttachmentItem -> ReplicaLocation(issueId, 0, attachments = true)
    else -> ReplicaLocation(issueId, 0)
}
