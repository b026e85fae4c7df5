package se.synenia.media.reader.screens.podcastdetails

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The podcast a details screen opens with; it travels in the screen's intent. */
@Parcelize
data class PodcastDetailsArgs(
    val podcastSlug: String,
    val podcastTitle: String,
    val publication: String = "",
    val description: String = "",
    val coverImageUrl: String,
    val showPremiumLabel: Boolean = false,
) : Parcelable
