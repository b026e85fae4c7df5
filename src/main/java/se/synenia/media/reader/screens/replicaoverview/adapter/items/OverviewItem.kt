package se.synenia.media.reader.screens.replicaoverview.adapter.items

import se.synenia.domain.model.InterstitialAd
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.Media

/** One row of the replica overview; items of one bookmark (part or title) share it. */
sealed class OverviewItem {
    /**
     * Null only for ad rows.
     */
    abstract val bookmark: Bookmark?
}

/** The first page of an issue with its title and the expand/collapse toggle. */
data class FirstPageItem(
    val image: Media?,
    val issueIdentifier: IssueIdentifier,
    val titleName: String,
    val pageNumber: Int,
    override val bookmark: Bookmark,
    val isSelected: Boolean,
    val spreadId: Int,
    val showTitle: Boolean,
    val partName: String,
    val isExpanded: Boolean = false,
    val isLoading: Boolean = false,
) : OverviewItem() {
    /**
     * Returns the base type, so callers can treat it as any row.
     */
    fun setIsExpanded(expanded: Boolean): OverviewItem = copy(isExpanded = expanded)
}

/** A spread after the first page: its left and right page. */
data class SpreadItem(
    val partName: String,
    val spreadId: Int,
    val leftPageNumber: Int,
    val rightPageNumber: Int,
    val leftImage: Media?,
    val rightImage: Media?,
    val issueIdentifier: IssueIdentifier,
    override val bookmark: Bookmark,
    val isSelected: Boolean,
    val isLoading: Boolean = false,
) : OverviewItem()

/** An interstitial ad shown after the page [pageNumber]. */
data class InterstitialAdItem(
    val isSelected: Boolean,
    override val bookmark: Bookmark?,
    val ad: InterstitialAd,
    val pageNumber: Int,
    val issueIdentifier: IssueIdentifier,
) : OverviewItem()

/**
 * Equal names in two issues are two bookmarks.
 */
data class Bookmark(val name: String, val issueIdentifier: IssueIdentifier)

/** The items of one issue; an insert issue holds only its first page until it is loaded. */
data class IssueData(val issueIdentifier: IssueIdentifier, val overviewItems: List<OverviewItem>, val isLoaded: Boolean)
