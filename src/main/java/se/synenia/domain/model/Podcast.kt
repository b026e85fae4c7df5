/*
 * Models podcast channels and episodes as the podcast screens and the start page use them.
 * PodcastEpisode and Audio are annotated with Parcelize, so their parcel code is generated from
 * the constructor properties. PodcastEpisode can be parcelled as a whole only because its Audio is
 * Parcelable too.
 */
package se.synenia.domain.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import org.joda.time.LocalDate

class Podcast(
    val slug: String,
    val title: String,
    val author: String?,
    val description: String?,
    val showPremiumLabel: Boolean,
    val coverImageUrl: String?,
)

/** An episode; it travels to the episode screen inside an intent. */
@Parcelize
class PodcastEpisode(
    val slug: String,
    val guid: String,
    val publishDate: LocalDate?,
    val title: String,
    val description: String?,
    val coverImageUrl: String?,
    val audioUrl: String?,
    val showPremiumLabel: Boolean,
    val audio: Audio,
) : Parcelable

/** Duration in seconds, file size in bytes. */
@Parcelize
class Audio(val duration: Int, val fileSize: Long) : Parcelable

/**
 * Holds only an episode's audio URL, as the episode audio request returns it on its own.
 */
class PodcastEpisodeAudio(val audioUrl: String)

/**
 * Unlike PodcastEpisode, this carries its channel slug and title, and has isPremium next to
 * showPremiumLabel.
 */
class PodcastStartPageEpisode(
    val slug: String,
    val guid: String,
    val channelSlug: String,
    val channelTitle: String,
    val coverImageUrl: String?,
    val title: String,
    val description: String?,
    val category: String?,
    val publishDate: LocalDate?,
    val episodeNumber: Int?,
    val isPremium: Boolean,
    val showPremiumLabel: Boolean,
    val audio: Audio,
    val audioUrl: String?,
)
