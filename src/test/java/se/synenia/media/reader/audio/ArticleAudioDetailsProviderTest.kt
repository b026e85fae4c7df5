/*
 * Checks both audio details providers against the local Backend. The repository-backed provider
 * turns an issue's article into an audio URL and duration, or an error for an article the backend
 * lacks. The external provider downloads cover art into a Bitmap. One Backend serves the whole
 * class, while the repository singletons are cleared before each test.
 */
package se.synenia.media.reader.audio

import android.graphics.Bitmap
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.synenia.media.reader.activity.idleUntil
import standin.Backend
import unnamed.ApiRepository
import unnamed.ArticleAudioDetailsError
import unnamed.ArticleAudioDetailsSuccess
import unnamed.RepositoryHolder

/** What the audio service asks of the providers: article audio from the repository, external cover art. */
@RunWith(RobolectricTestRunner::class)
class ArticleAudioDetailsProviderTest {
    companion object {
        private var backend: Backend? = null

        @BeforeClass @JvmStatic fun startBackend() { backend = startBackendWhenFree() }

        @AfterClass @JvmStatic fun stopBackend() { backend?.stop() }
    }

    @Before fun freshRepository() {
        // Both holders are cleared so no repository made in an earlier test is reused against this
        // class's Backend.
        RepositoryHolder.instance = null
        ApiRepository.instance = null
    }

    @Test fun articleAudioAndExternalCoverAreFetchedAndAnUnknownArticleGivesAnError() {
        // blockingFirst waits for the provider's first emission, and the cast fails the test if
        // that emission is not a success.
        val details = PrenlyArticleAudioDetailsProvider().getArticleAudioDetails("dc-2024-03-04", 1).blockingFirst() as ArticleAudioDetailsSuccess
        assertTrue(details.url.endsWith("/files/audio/dc-2024-03-04/1.mp3"))
        assertEquals(105_000L, details.duration)
        // Article 99 has no audio on the backend, so the same call must emit an error instead of
        // throwing.
        assertTrue(PrenlyArticleAudioDetailsProvider().getArticleAudioDetails("dc-2024-03-04", 99).blockingFirst() is ArticleAudioDetailsError)

        val cover = backend!!.url.replace("/api/", "/files/podcasts/morning-brief/cover.jpg")
        @Suppress("OPT_IN_USAGE")
        val bitmap = GlobalScope.async(Dispatchers.Main) { DefaultExternalAudioDetailsProvider(ApplicationProvider.getApplicationContext()).fetchThumbnail(cover) }
        // The coroutine runs on the main looper, so the test waits until the deferred has
        // completed; runBlocking then only collects a finished result.
        idleUntil { bitmap.isCompleted }
        assertNotNull(kotlinx.coroutines.runBlocking { bitmap.await() } as Bitmap)
    }
}
