package se.synenia.media.reader.replica.screens.state

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What the reader shows first when it opens an issue, besides its page. */
sealed class ReplicaSubDestination : Parcelable {
    /**
     * Parcelable, so a destination can travel in an intent.
     */
    @Parcelize
    data object CollectiveWork : ReplicaSubDestination()

    @Parcelize
    data object Overview : ReplicaSubDestination()

    @Parcelize
    data class Article(val articleId: Int) : ReplicaSubDestination()
}
