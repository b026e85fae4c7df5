/*
 * Models one page of archive search results. Each entry may point at an issue, section, replica
 * spread, article and title, each of them nullable. Each entry also carries hit boxes placed on a
 * replica page in fractions of its size.
 */
package se.synenia.domain.model.archive

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import se.synenia.domain.model.Media

/**
 * totalCount comes beside the entries of this page, so it can exceed searchResults.size.
 */
class ArchiveSearchResult(val searchResults: List<ArchiveSearchEntry>, val totalCount: Int)

class ArchiveSearchEntry(
    val description: String?,
    val excerpt: String?,
    val headline: String?,
    val type: String?,
    val issue: SearchIssue?,
    val section: SearchSection?,
    val replica: SearchReplica?,
    val article: SearchArticle?,
    val title: SearchTitle?,
    val hitBoxes: List<ReplicaPageBox>,
    val media: Media?,
)

class SearchIssue(val id: String?, val publicationDate: String?, val defaultView: String?)

class SearchSection(val id: Int, val name: String?)

class SearchReplica(val spreadId: Int, val spreadNo: Int, val pageNo: Int)

class SearchArticle(val id: Int, val articleVersionId: String?, val spreadNo: Int, val pageNo: Int, val authors: List<String>?)

class SearchTitle(val id: Int, val name: String?)

/** A box on a replica page, in fractions of the page size. */
@Parcelize
class ReplicaPageBox @JvmOverloads constructor(
    val left: Double,
    val top: Double,
    val width: Double,
    val height: Double,
    val type: ReplicaPageBoxType,
    val isVisible: Boolean = true,
) : Parcelable

/**
 * Sealed and Parcelable so a ReplicaPageBox can parcel its type; SearchWord holds a word and
 * Unknown stands for any other box kind.
 */
sealed class ReplicaPageBoxType : Parcelable {
    @Parcelize
    data class SearchWord(val word: String) : ReplicaPageBoxType()

    @Parcelize
    data object Unknown : ReplicaPageBoxType()
}
