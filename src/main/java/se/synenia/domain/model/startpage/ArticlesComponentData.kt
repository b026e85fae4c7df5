/*
 * Models what an articles component of the start page shows: one issue's identity and date, and
 * its articles, each with an optional thumbnail and audio info.
 */
package se.synenia.domain.model.startpage

import org.joda.time.LocalDate
import se.synenia.domain.model.ArticleAudioInfo
import se.synenia.domain.model.Media

/** The articles of an issue that a start page component shows. */
class ArticlesComponentData(
    val titleId: Int,
    val issueId: String?,
    val issueName: String?,
    val publicationDate: LocalDate?,
    val articles: List<StartPageArticle>,
)

/**
 * id is a Long here, although ArticleInfo ids are Int.
 */
class StartPageArticle(
    val id: Long,
    val titleId: Int,
    val issueId: String?,
    val headline: String?,
    val excerpt: String?,
    val pageNo: Int?,
    val sectionName: String?,
    val thumbnail: Media?,
    val audio: ArticleAudioInfo?,
)
