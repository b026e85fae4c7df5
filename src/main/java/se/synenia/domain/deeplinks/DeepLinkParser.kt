package se.synenia.domain.deeplinks

import android.net.Uri
import io.reactivex.rxjava3.core.Single
import se.synenia.domain.model.Destination
import se.synenia.domain.model.IssueIdentifier

/**
 * Reads where a deep link leads from its path; the host is not looked at:
 * - start, titles, search, podcasts, my-content, settings: that tab;
 * - titles/{titleId}/latest: the newest issue of the title;
 * - titles/{titleId}/issues/{issueId}: the issue, followed by nothing, overview, collective-work,
 *   spreads/{spreadNumber} (query pages=1,2) or articles/{articleId}.
 * Anything else is Destination.Unknown.
 */
class DeepLinkParser {
    /**
     * The path is read when the Single is subscribed, not when parse is called.
     */
    fun parse(uri: Uri): Single<Destination> = Single.fromCallable { destination(uri) }

    private fun destination(uri: Uri): Destination {
        val path = uri.pathSegments.orEmpty()
        val titleId = path.getOrNull(1)?.toIntOrNull()
        return when {
            // A single segment is always a tab name, so "titles" alone opens the Titles tab rather
            // than a title.
            path.size == 1 -> tabs[path[0]] ?: Destination.Unknown
            // Every longer path must begin with "titles" and a numeric title id; e.g.
            // titles/abc/latest is Unknown.
            path.getOrNull(0) != "titles" || titleId == null -> Destination.Unknown
            path.size == 3 && path[2] == "latest" -> Destination.LatestPublication(titleId)
            // The issue id stays text; only the segments after it are passed on.
            path.size >= 4 && path[2] == "issues" -> issueDestination(IssueIdentifier(titleId, path[3]), path.drop(4), uri)
            else -> Destination.Unknown
        }
    }

    private fun issueDestination(issue: IssueIdentifier, rest: List<String>, uri: Uri): Destination {
        // Articles and spreads both need a numeric second segment; e.g. articles/x is Unknown.
        val number = rest.getOrNull(1)?.toIntOrNull()
        return when {
            rest.isEmpty() -> Destination.Publication(issue)
            rest.size == 1 && rest[0] == "overview" -> Destination.ReplicaOverview(issue)
            rest.size == 1 && rest[0] == "collective-work" -> Destination.CollectiveWork(issue)
            rest.size == 2 && rest[0] == "articles" && number != null -> Destination.Article(issue, number)
            // For pages=1,x, 3 the list is [1, 3], because unreadable entries are dropped; with no
            // pages query it is null.
            rest.size == 2 && rest[0] == "spreads" && number != null -> Destination.ReplicaSpread(
                issue, number, uri.getQueryParameter("pages")?.split(',')?.mapNotNull { it.trim().toIntOrNull() },
            )
            else -> Destination.Unknown
        }
    }

    private companion object {
        /**
         * Keys match exactly, case included, so "Start" is Unknown.
         */
        val tabs = mapOf(
            "start" to Destination.Home, "titles" to Destination.Titles, "search" to Destination.Search,
            "podcasts" to Destination.Podcast, "my-content" to Destination.MyContent, "settings" to Destination.Settings,
        )
    }
}
