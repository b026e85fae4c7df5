/*
 * Events the replica screen sends its view model. The paging events carry the current mode,
 * because an adapter position only means something for the item list built for that mode.
 */
package se.synenia.media.reader.replica.screens.state

import se.synenia.domain.model.IssueIdentifier

/** What the replica screen asks its view model to do. */
sealed class ReplicaScreenAction {
    /**
     * position is an index into the item list of that mode.
     */
    data class OnPageSelected(val position: Int, val mode: ReplicaScreenMode) : ReplicaScreenAction()
    data class OnPageStateIdle(val mode: ReplicaScreenMode) : ReplicaScreenAction()
    data class UpdateArticleId(val articleId: Int, val mode: ReplicaScreenMode) : ReplicaScreenAction()
    data class ShowReplicaIssue(val issueId: IssueIdentifier) : ReplicaScreenAction()
    data class ShowReplicaSpread(val issueId: IssueIdentifier, val spreadId: Int, val pageNumber: Int) : ReplicaScreenAction()
    data class ShowInterstitialAd(val issueId: IssueIdentifier, val adId: String, val pageNumber: Int) : ReplicaScreenAction()
}
