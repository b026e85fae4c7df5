/*
 * Turns domain issues into the list of overview items shown for a replica issue.
 * createDisplayObjectsForIssue pairs each replica spread with its issue through collectSpreads,
 * then builds a FirstPageItem for the first spread and a SpreadItem for each later one, each
 * carrying a selection flag and a bookmark. The public createFirstPage overload builds a
 * standalone first-page item for an InsertIssue attachment from the cached title. Title names fall
 * back to an empty string whenever no title is found.
 */
package se.synenia.media.reader.screens.replicaoverview.adapter.items

import se.synenia.domain.model.InsertIssue
import se.synenia.domain.model.Issue
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.Title
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.screens.replicaoverview.ReplicaOverviewViewModel.SelectedPage
import se.synenia.media.reader.screens.replicaoverview.state.SpreadWithIdentifierItem
import se.synenia.media.reader.utils.ArrayUtils
import se.synenia.media.reader.utils.IssueTitleFinder

object ItemFactory {

    @JvmStatic
    fun createFirstPage(attachment: InsertIssue): OverviewItem {
        // The title may be missing from TitleCache; safeTitleName then gives an empty string for
        // both the bookmark and the item.
        val attachedTitle: Title? = TitleCache.getTitle(attachment.titleId)
        val bookmark = createBookmark(attachment.issueIdentifier, attachedTitle.safeTitleName())
        // An attachment is shown as one unselected first page numbered 1, with -1 as spread id,
        // the title shown and an empty part.
        return FirstPageItem(
                attachment.thumbnail,
                attachment.issueIdentifier,
                attachedTitle.safeTitleName(),
                1,
                bookmark,
                false,
                -1,
                true,
                ""
        )
    }

    private fun createFirstPage(item: SpreadWithIdentifierItem,
                                isSelected: Boolean,
                                bookmark: Bookmark,
                                showTitle: Boolean
    ): OverviewItem {
        return FirstPageItem(
                item.spread.rightPageImageMedia,
                item.issue.identifier,
                IssueTitleFinder.getTitleForIssue(item.issue).safeTitleName(),
                item.spread.firstPageNumber,
                bookmark,
                isSelected,
                item.spread.id,
                showTitle,
                item.spread.part
        )
    }

    private fun collectSpreads(issueIdentifier: IssueIdentifier, issue: Issue): List<SpreadWithIdentifierItem> {
        val spreadItems: List<SpreadWithIdentifierItem> = ArrayUtils.convert(issue.replicaSpreads) { spread ->
            return@convert SpreadWithIdentifierItem(issueIdentifier, issue, spread)
        }
        return spreadItems
    }

    private fun createBookmark(issueIdentifier: IssueIdentifier, part: String) = Bookmark(part, issueIdentifier)

    @JvmStatic
    fun createDisplayObjectsForIssue(
            issue: Issue,
            selectedIssueIdentifier: IssueIdentifier,
            selectedSpreadPos: SelectedPage,
            showTitle: Boolean
    ): List<OverviewItem> {

        val spreadItems: List<SpreadWithIdentifierItem> = collectSpreads(issue.identifier, issue)

        // Only the first spread becomes a FirstPageItem, because the flag is cleared after it. An
        // issue with 5 spreads yields 1 FirstPageItem and 4 SpreadItems, and an issue with no
        // spreads yields an empty list.
        var showFirstPage = true
        val displayObjects: MutableList<OverviewItem> = mutableListOf()

        // idx is the position in spreadItems and is compared with selectedSpreadPos.index. A
        // selection that is not SelectedPage.Spread, or that belongs to another issue, leaves
        // every item unselected.
        spreadItems.forEachIndexed { idx, item ->
            // If this is the current selected spread, mark it as selected
            val isSelected = (selectedSpreadPos is SelectedPage.Spread
                        && issue.identifier == selectedIssueIdentifier
                        && selectedSpreadPos.index == idx)

            // If this issue in particular has not been selected, we provide a bookmark for this title
            val bookmark: Bookmark = if (selectedIssueIdentifier == item.issue.identifier && item.issue.parts.size >= 2)
                // The spread's part is used only when this issue is the selected one and has at
                // least two parts. Otherwise, for example with a single-part issue, the bookmark
                // carries the issue's title name.
                createBookmark(item.issue.identifier, item.spread.part)
            else
                createBookmark(item.issue.identifier, IssueTitleFinder.getTitleForIssue(issue).safeTitleName())

            // Append the item to our list of displayable items
            if (showFirstPage) {
                // showTitle only reaches the first-page item, because SpreadItem takes no such
                // value.
                displayObjects.add(createFirstPage(item, isSelected, bookmark, showTitle))
                showFirstPage = false
            } else {
                displayObjects.add(createSpread(item, isSelected, bookmark))
            }
        }
        return displayObjects
    }

    /**
     * The left or right image is null when that side of the spread has no page.
     */
    private fun createSpread(item: SpreadWithIdentifierItem, isSelected: Boolean, bookmark: Bookmark): OverviewItem {
        val spread = item.spread
        return SpreadItem(
                item.spread.part,
                spread.id,
                spread.firstPageNumber,
                spread.lastPageNumber,
                spread.leftPage?.imageMedia,
                spread.rightPage?.imageMedia,
                item.issueIdentifier,
                bookmark,
                isSelected
        )
    }

    private fun Title?.safeTitleName(): String {
        return if (this != null) name else ""
    }
}
