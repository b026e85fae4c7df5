package se.synenia.media.reader.audio

import androidx.appcompat.app.AppCompatActivity
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import standin.Backend
import unnamed.ApiRepository
import unnamed.RepositoryHolder

/** The mini and maxi player views as a screen sets them up with the player's view model. */
@RunWith(RobolectricTestRunner::class)
class AudioPlayerViewTest {
    companion object {
        private var backend: Backend? = null

        @BeforeClass @JvmStatic fun startBackend() { backend = startBackendWhenFree() }

        @AfterClass @JvmStatic fun stopBackend() { backend?.stop() }
    }

    private val service = AudioTestService()
    private lateinit var view: AudioPlayerView

    @Before fun showPlayer() {
        RepositoryHolder.instance = null
        ApiRepository.instance = null
        service.start()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        view = AudioPlayerView(activity)
        activity.setContentView(view)
        view.setupAudioPlayer(activity, AudioPlayerViewModel())
    }

    @After fun stopService() = service.stop()

    @Test fun playerHidesAndShowsAsTheHostsContentScrolls() {
        val listener = AudioPlayerHostScrollListener(view)
        listener.onScrolled(200)
        assertTrue(view.isHiddenByAnimation())
        listener.onScrolled(210)
        assertTrue(view.isHiddenByAnimation())
        listener.onScrolled(100)
        assertFalse(view.isHiddenByAnimation())
    }
}
