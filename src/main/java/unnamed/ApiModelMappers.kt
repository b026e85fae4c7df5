/*
 * Converts server transfer objects for podcasts and issues into domain models. toIssueList sends
 * each IssueTO through the private toIssue extension, which builds the issue's parts, spreads,
 * articles with their boxes, sections and insert issues. Pages and thumbnails go through toPage
 * and toMedia. Null names, slugs, headlines and lists become empty values, while null thumbnails,
 * pages and image hashes stay null.
 */
package unnamed

import se.synenia.domain.model.ArticleBox
import se.synenia.domain.model.ArticleInfo
import se.synenia.domain.model.ImageData
import se.synenia.domain.model.InsertIssue
import se.synenia.domain.model.Issue
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.IssuePart
import se.synenia.domain.model.Media
import se.synenia.domain.model.Podcast
import se.synenia.domain.model.ReplicaPage
import se.synenia.domain.model.ReplicaSpread
import se.synenia.domain.model.Section
import se.synenia.prenlyapi.api.model.IssueTO
import se.synenia.prenlyapi.api.model.MediaTO
import se.synenia.prenlyapi.api.model.PodcastTO

/**
 * Server objects to domain objects. Lists missing from a response become empty lists.
 */
object ApiModelMappers {
    /**
     * Fields are passed through in constructor order, with no defaults for missing values.
     */
    @JvmStatic
    fun toPodcast(podcast: PodcastTO): Podcast = Podcast(
        podcast.slug, podcast.title, podcast.author, podcast.description,
        podcast.showPremiumLabel, podcast.coverImageUrl,
    )

    /**
     * Keeps the input order, and an empty input list gives an empty list.
     */
    @JvmStatic
    fun toIssueList(issues: List<IssueTO>): List<Issue> = issues.map { it.toIssue() }

    /**
     * The issue's identifier pairs titleId with the issue's own id, and an insert issue pairs its
     * titleId with its issueId. A spread with no part gets an empty string, and a missing left or
     * right page stays null.
     */
    private fun IssueTO.toIssue() = Issue(
        IssueIdentifier(titleId, id),
        name.orEmpty(),
        slug.orEmpty(),
        publicationDate,
        thumbnail?.toMedia(),
        parts.orEmpty().map { IssuePart(it.id, it.name, it.firstArticleId, it.firstSpreadId) },
        spreads.orEmpty().map { ReplicaSpread(it.id, it.part.orEmpty(), it.leftPage?.toPage(), it.rightPage?.toPage()) },
        articles.orEmpty().map { article ->
            ArticleInfo(article.id, article.headline.orEmpty(), article.imageHash?.let(::ImageData), article.pageNo,
                article.boxes.orEmpty().map { ArticleBox(it.pageNo, it.left, it.top, it.width, it.height) })
        },
        sections.orEmpty().map { Section(it.name.orEmpty(), it.articleIds.orEmpty()) },
        insertIssues.orEmpty().map { InsertIssue(IssueIdentifier(it.titleId, it.issueId), it.thumbnail?.toMedia()) },
    )

    private fun IssueTO.PageTO.toPage() = ReplicaPage(pageNumber, image?.toMedia())

    /**
     * Every media built here gets the type "image/jpeg" and the last value 0, whatever the server
     * object holds.
     */
    private fun MediaTO.toMedia() =
        Media(checksum, thumbnailUrl, thumbnailUrlFingerprint, url, urlFingerprint, "image/jpeg", 0L)
}
