/*
 * Holds search-hit highlight boxes for one replica page, made Parcelable so it can be passed
 * between Android components. The issue identifier is built anew from titleId and issueId each
 * time it is read.
 */
package se.synenia.media.reader.replica

import android.os.Parcel
import android.os.Parcelable

import kotlinx.parcelize.Parcelize

import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.archive.ReplicaPageBox

/**
 * Used by search results to store highlight snippet data.
 */
@Parcelize
data class ReplicaSearchBoxes(
    val titleId: Int = 0,
    val issueId: String? = null,
    val spreadId: Int = 0,
    val pageNumber: Int = 0,
    val searchBoxes: List<ReplicaPageBox> = listOf(),
) : Parcelable {
    val issueIdentifier
        get() = IssueIdentifier(titleId, issueId)
}
