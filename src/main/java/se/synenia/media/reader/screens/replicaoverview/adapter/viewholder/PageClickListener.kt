package se.synenia.media.reader.screens.replicaoverview.adapter.viewholder

import se.synenia.domain.model.IssueIdentifier

/** A tap on the page [pageNumber] of the spread [spreadId] of an issue. */
fun interface PageClickListener {
    /**
     * pageNumber is the tapped page, left or right.
     */
    fun onPageClick(issueIdentifier: IssueIdentifier, spreadId: Int, pageNumber: Int)
}
