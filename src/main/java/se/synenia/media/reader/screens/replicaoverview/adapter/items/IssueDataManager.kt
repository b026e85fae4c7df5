package se.synenia.media.reader.screens.replicaoverview.adapter.items

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import se.synenia.domain.model.IssueIdentifier

/** Holds the issues of the overview in their order and emits them, and their bookmarks, on every change. */
class IssueDataManager {
    /**
     * Insertion order breaks ties in emit for issues not in the order list, since sortedBy is
     * stable.
     */
    private val data = LinkedHashMap<IssueIdentifier, IssueData>()
    private var order: List<IssueIdentifier> = emptyList()
    private val itemSubject = BehaviorSubject.createDefault<List<IssueData>>(emptyList())

    val itemStream: Observable<List<IssueData>> = itemSubject.hide()

    /** The bookmarks of all items, in item order, each once. */
    val bookmarkStream: Observable<List<Bookmark>> = itemStream.map(::bookmarksOf)

    /**
     * Never null, since the subject starts with an empty list.
     */
    val bookmarks: List<Bookmark> get() = bookmarksOf(itemSubject.value!!)

    /**
     * Rows sharing a bookmark give it once. Equal name and issue make two bookmarks equal.
     */
    private fun bookmarksOf(issues: List<IssueData>) = issues.flatMap { it.overviewItems }.mapNotNull { it.bookmark }.distinct()

    /**
     * Every change holds the lock while emitting, so emissions follow the order of the changes.
     */
    @Synchronized
    fun clear() {
        data.clear()
        order = emptyList()
        emit()
    }

    @Synchronized
    fun setData(issues: List<IssueData>) {
        // Replaces all issues but keeps the order list.
        data.clear()
        issues.forEach { data[it.issueIdentifier] = it }
        emit()
    }

    /** Issues in [identifiers] come first, in that order; the others follow as they were added. */
    @Synchronized
    fun updateOrder(identifiers: List<IssueIdentifier>) {
        order = identifiers
        emit()
    }

    /** Adds or replaces issues; a loaded issue is not replaced by its not yet loaded placeholder. */
    @Synchronized
    fun updateIssueData(issues: List<IssueData>) {
        issues.forEach { put(it) }
        emit()
    }

    @Synchronized
    fun updateIssueData(issue: IssueData) = updateIssueData(listOf(issue))

    private fun put(issue: IssueData) {
        // A loaded issue with all its spreads is not reduced back to a placeholder holding only
        // its first page.
        if (data[issue.issueIdentifier]?.isLoaded == true && !issue.isLoaded) return
        data[issue.issueIdentifier] = issue
    }

    @Synchronized
    fun isIssueLoaded(issueIdentifier: IssueIdentifier): Boolean = data[issueIdentifier]?.isLoaded == true

    /** Shows or hides the progress on the items of the spread [spreadId] of the issue. */
    @Synchronized
    fun setLoadingIndicator(issueIdentifier: IssueIdentifier, spreadId: Int, loading: Boolean) {
        val issue = data[issueIdentifier] ?: return
        data[issueIdentifier] = issue.copy(overviewItems = issue.overviewItems.map {
            when {
                it is FirstPageItem && it.spreadId == spreadId -> it.copy(isLoading = loading)
                it is SpreadItem && it.spreadId == spreadId -> it.copy(isLoading = loading)
                else -> it
            }
        })
        emit()
    }

    private fun emit() {
        // Issues missing from the order sort last, keeping insertion order. For example, order [B]
        // with A, B, C added gives B, A, C.
        itemSubject.onNext(data.values.sortedBy { issue -> order.indexOf(issue.issueIdentifier).let { if (it < 0) Int.MAX_VALUE else it } })
    }
}
