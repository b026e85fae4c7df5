package se.synenia.domain.model

/**
 * Where a deep link leads.
 */
sealed interface Destination {
    /**
     * The tabs are singletons, so == compares them.
     */
    data object Home : TabDestination
    data object Titles : TabDestination
    data object Search : TabDestination
    data object Podcast : TabDestination
    data object MyContent : TabDestination
    data object Settings : TabDestination

    data class CollectiveWork(val issueIdentifier: IssueIdentifier) : ReplicaDestination
    data class ReplicaOverview(val issueIdentifier: IssueIdentifier) : ReplicaDestination
    /**
     * pageNumbers is null when the link gave no pages, and empty when none of them could be read.
     */
    data class ReplicaSpread(val issueIdentifier: IssueIdentifier, val spreadNumber: Int, val pageNumbers: List<Int>?) : ReplicaDestination
    data class Article(val issueIdentifier: IssueIdentifier, val articleId: Int) : ReplicaDestination
    data class Publication(val issueIdentifier: IssueIdentifier) : ReplicaDestination
    /**
     * Unlike the other reader destinations it holds only a title id, not an issue.
     */
    data class LatestPublication(val titleId: Int) : ReplicaDestination

    data object Unknown : Destination
}

/** A tab of the start page. */
sealed interface TabDestination : Destination

/** An issue, a page or an article in the reader. */
sealed interface ReplicaDestination : Destination

/** A screen of its own. */
interface ScreenDestination : Destination
