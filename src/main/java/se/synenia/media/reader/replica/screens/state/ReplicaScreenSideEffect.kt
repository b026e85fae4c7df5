/*
 * One-off effects the replica view model sends the screen: opening an article or the overview,
 * showing a message, closing, or showing and hiding the progress bar.
 */
package se.synenia.media.reader.replica.screens.state

import se.synenia.domain.model.IssueIdentifier

/** One-off things the replica screen does for its view model. */
sealed class ReplicaScreenSideEffect {
    /**
     * Carries both the reader's context issue and the issue that holds the article, and these two
     * can differ.
     */
    data class OpenArticle(
        val contextIssueIdentifier: IssueIdentifier,
        val issueIdentifier: IssueIdentifier,
        val articleId: Int
    ) : ReplicaScreenSideEffect()

    data class OpenOverview(
        val contextIssueIdentifier: IssueIdentifier,
        val issueIdentifier: IssueIdentifier
    ) : ReplicaScreenSideEffect()

    data object OnArticleUpdated : ReplicaScreenSideEffect()
    data class ShowMessage(val msg: String) : ReplicaScreenSideEffect()
    data object CloseScreen : ReplicaScreenSideEffect()
    data class SetProgressBarVisibility(val visible: Boolean) : ReplicaScreenSideEffect()
}
