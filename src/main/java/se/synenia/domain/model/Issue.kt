package se.synenia.domain.model

import org.joda.time.LocalDate

/**
 * An issue with its parts, replica spreads, articles, sections and the issues inserted in it.
 */
class Issue(
    val identifier: IssueIdentifier,
    val name: String,
    val slug: String,
    val publicationDate: LocalDate?,
    val thumbnail: Media?,
    val parts: List<IssuePart>,
    val replicaSpreads: List<ReplicaSpread>,
    val articles: List<ArticleInfo>,
    val sections: List<Section>,
    val insertIssues: List<InsertIssue>,
) {
    val id: String get() = identifier.issueId
    val titleId: Int get() = identifier.titleId

    /**
     * The first match wins if ids repeat; null when absent.
     */
    fun getArticleInfo(articleId: Int): ArticleInfo? = articles.firstOrNull { it.id == articleId }

    /** The sections that hold the article, or null when none does. */
    fun getSectionsByArticleId(articleId: Int): List<Section>? =
        sections.filter { articleId in it.articleIds }.ifEmpty { null }

    /**
     * Null when no part has this id.
     */
    fun getIssuePartById(partId: Int): IssuePart? = parts.firstOrNull { it.id == partId }

    /**
     * Page ranges are inclusive; a spread with no pages has the range 0..0, so it can match only
     * page 0.
     */
    fun getReplicaSpreadByPage(page: ReplicaPage): ReplicaSpread? =
        replicaSpreads.firstOrNull { page.pageNumber in it.firstPageNumber..it.lastPageNumber }
}

/** A part of an issue; -1 means it has no first article or no first spread. */
class IssuePart(val id: Int, val name: String?, val firstArticleId: Int, val firstSpreadId: Int) {
    /**
     * True only when both links are -1; one valid link is enough to count as linked.
     */
    fun hasNoValidIdLinks(): Boolean = firstArticleId == -1 && firstSpreadId == -1
}

class ReplicaSpread(val id: Int, val part: String, val leftPage: ReplicaPage?, val rightPage: ReplicaPage?) {
    /**
     * With a single page the spread starts and ends on it; e.g. left null, right 5 gives 5..5.
     */
    val firstPageNumber: Int get() = (leftPage ?: rightPage)?.pageNumber ?: 0
    val lastPageNumber: Int get() = (rightPage ?: leftPage)?.pageNumber ?: 0
    /**
     * Falls back to the left page when there is no right page.
     */
    val rightPageImageMedia: Media? get() = (rightPage ?: leftPage)?.imageMedia
}

class ReplicaPage(val pageNumber: Int, val imageMedia: Media?)

/** An article of an issue: the page it starts on and where it lies on its pages. */
class ArticleInfo(
    val id: Int,
    val headline: String,
    val imageData: ImageData?,
    val pageNumber: Int = 0,
    val boxes: List<ArticleBox> = emptyList(),
)

/** An article's area on a page, in fractions of the page size. */
class ArticleBox(val pageNumber: Int, val left: Double, val top: Double, val width: Double, val height: Double) {
    /**
     * Edges count as inside; e.g. left 0.2 with width 0.3 covers x from 0.2 to 0.5.
     */
    fun contains(x: Double, y: Double): Boolean = x in left..(left + width) && y in top..(top + height)
}

class ImageData(val hash: String)

class Section(val name: String, val articleIds: List<Int>)

class InsertIssue(val issueIdentifier: IssueIdentifier, val thumbnail: Media?) {
    val titleId: Int get() = issueIdentifier.titleId
}

/** What the lists of issues show; the read and download states are kept on the device. */
class IssueInfo(val identifier: IssueIdentifier, val name: String?, val publicationDate: LocalDate) {
    /**
     * These flags start false and are not part of the server's data.
     */
    var isRead: Boolean = false
    var isTextDownloaded: Boolean = false
    var isMediaDownloaded: Boolean = false
}

class IssueCollectionResult(val issues: List<IssueInfo>, val totalCount: Int)

class Teaser(val articleId: Int, val headline: String?)

class IssueMetaData(val teasers: List<Teaser>, val issueLabel: String?, val articleCount: Int, val issueDescription: String?)

class Article(val id: Int, val name: String, val slug: String, val sectionSlug: String, val externalId: String?)

enum class ReadingMode { REPLICA, HTML }
