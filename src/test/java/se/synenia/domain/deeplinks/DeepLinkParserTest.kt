/*
 * Checks under Robolectric, which provides android.net.Uri, which Destination the DeepLinkParser
 * picks for a link. Both https links and the reader scheme are covered. Numeric path segments
 * become ids, and a segment that should be a number but is not gives Unknown.
 */
package se.synenia.domain.deeplinks

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.synenia.domain.model.Destination
import se.synenia.domain.model.IssueIdentifier

@RunWith(RobolectricTestRunner::class)
class DeepLinkParserTest {
    /**
     * blockingGet waits for the parser's asynchronous result, so each assertion compares the
     * finished destination.
     */
    private fun parse(link: String) = DeepLinkParser().parse(Uri.parse(link)).blockingGet()

    @Test
    fun deepLinksLeadToTabsIssuesPagesAndArticles() {
        val issue = IssueIdentifier(7, "i1")
        assertEquals(Destination.Podcast, parse("https://reader.example/podcasts"))
        assertEquals(Destination.Titles, parse("reader://open/titles"))
        assertEquals(Destination.LatestPublication(7), parse("https://reader.example/titles/7/latest"))
        assertEquals(Destination.Publication(issue), parse("https://reader.example/titles/7/issues/i1"))
        assertEquals(Destination.ReplicaOverview(issue), parse("https://reader.example/titles/7/issues/i1/overview"))
        // Trace: spreads/3 gives spread 3, and pages=4,5 is split on commas into listOf(4, 5).
        assertEquals(Destination.ReplicaSpread(issue, 3, listOf(4, 5)), parse("https://reader.example/titles/7/issues/i1/spreads/3?pages=4,5"))
        assertEquals(Destination.Article(issue, 12), parse("https://reader.example/titles/7/issues/i1/articles/12"))
    }

    @Test
    fun otherLinksAreUnknown() {
        listOf("https://reader.example", "https://reader.example/nothing", "https://reader.example/titles/x/latest",
            "https://reader.example/titles/7/issues/i1/articles/x").forEach {
            // The link is the assertion message, so a failure names the link that did not give
            // Unknown.
            assertEquals(it, Destination.Unknown, parse(it))
        }
    }
}
