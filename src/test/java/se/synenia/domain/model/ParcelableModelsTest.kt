/*
 * Puts each model into a Bundle, writes that Bundle to a Parcel and reads it back, the way intent
 * extras carry values. IssueIdentifier is compared by equality and PodcastEpisode field by field.
 */
package se.synenia.domain.model

import android.os.Bundle
import androidx.core.os.BundleCompat
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The issue key and the podcast episode travel in intents; they must come back out whole. */
@RunWith(RobolectricTestRunner::class)
class ParcelableModelsTest {
    private fun <T : android.os.Parcelable> roundTrip(value: T, type: Class<T>): T {
        val parcel = android.os.Parcel.obtain()
        parcel.writeBundle(Bundle().apply { putParcelable("v", value) })
        // Rewinding is needed, or readBundle would start after the written data.
        parcel.setDataPosition(0)
        // The model's class loader lets the Bundle find the Parcelable class when it is read back.
        val bundle = parcel.readBundle(type.classLoader)!!
        parcel.recycle()
        return BundleCompat.getParcelable(bundle, "v", type)!!
    }

    @Test
    fun issueIdentifierAndPodcastEpisodeSurviveAnIntent() {
        assertEquals(IssueIdentifier(7, "i1"), roundTrip(IssueIdentifier(7, "i1"), IssueIdentifier::class.java))

        val episode = roundTrip(
            PodcastEpisode("e1", "g1", LocalDate(2024, 1, 2), "Ep", "d", null, "u", true, Audio(90, 1000)),
            PodcastEpisode::class.java,
        )
        assertEquals(listOf("e1", "g1", "Ep", "u"), listOf(episode.slug, episode.guid, episode.title, episode.audioUrl))
        assertEquals(LocalDate(2024, 1, 2), episode.publishDate)
        // The pair checks duration and file size together; 1000L matches the Long type of
        // fileSize.
        assertEquals(90 to 1000L, episode.audio.duration to episode.audio.fileSize)
    }
}
