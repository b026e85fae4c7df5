package se.synenia.media.reader.audio

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import java.time.Duration
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.idleUntil
import se.synenia.media.reader.databinding.ActivityComposeAudioPlayerBinding
import standin.Backend
import unnamed.ApiRepository
import unnamed.PlaybackState
import unnamed.RepositoryHolder

/** The mini and maxi player views in the podcast screens' layout, set up as those screens do with the player's view model. */
@RunWith(RobolectricTestRunner::class)
class AudioPlayerViewTest {
    companion object {
        private var backend: Backend? = null

        @BeforeClass @JvmStatic fun startBackend() { backend = startBackendWhenFree() }

        @AfterClass @JvmStatic fun stopBackend() { backend?.stop() }
    }

    /**
     * A new service for each test, started and stopped around it.
     */
    private val service = AudioTestService()
    private lateinit var activity: AppCompatActivity
    private lateinit var view: AudioPlayerView

    @Before fun showPlayer() {
        RepositoryHolder.instance = null
        ApiRepository.instance = null
        service.start()
        // setup() takes the activity through create, start and resume.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val layout = ActivityComposeAudioPlayerBinding.inflate(activity.layoutInflater) // the podcast screens' layout
        activity.setContentView(layout.root)
        view = layout.audioPlayer
        view.setupAudioPlayer(activity, AudioPlayerViewModel())
        // Added before the player's handling. OnBackPressedDispatcher calls the most recently
        // added enabled callback first, so the player sees back before this one.
        activity.onBackPressedDispatcher.addCallback(activity) {} // the page under the player, which keeps the screen open on back
        view.setupBackPressHandling(activity)
    }

    @After fun stopService() = service.stop()

    @Test fun playerHidesAndShowsAsTheHostsContentScrolls() {
        val listener = AudioPlayerHostScrollListener(view)
        // A larger scroll value hides the player and a later smaller one shows it again.
        listener.onScrolled(200)
        assertTrue(view.isHiddenByAnimation())
        listener.onScrolled(210)
        assertTrue(view.isHiddenByAnimation())
        listener.onScrolled(100)
        assertFalse(view.isHiddenByAnimation())
    }

    private fun text(id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun click(id: Int) = view.findViewById<View>(id).performClick()

    /** The display's canvas, made once the maxi player is laid out; its size does not change. */
    private val screen by lazy { Canvas(Bitmap.createBitmap(view.maxiPlayer.width, view.maxiPlayer.height, Bitmap.Config.ARGB_8888)) }

    /** One frame of the display. Robolectric lays views out but draws none, and the maxi player's scene moves only as it is drawn. */
    private fun frame() {
        view.maxiPlayer.draw(screen)
        // 16 ms is about one frame at 60 Hz.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
    }

    /** Drags a finger up from the middle of [from], the maxi player's child, a frame between its moves. */
    private fun swipeUp(from: View) {
        // Every event of the gesture shares this down time.
        val down = SystemClock.uptimeMillis()
        (0..10).forEach { step ->
            val action = when (step) { 0 -> MotionEvent.ACTION_DOWN; 10 -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            // Each step is 40 px higher than the last, so the finger lifts 400 px above the
            // child's centre.
            view.maxiPlayer.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, from.x + from.width / 2f, from.y + from.height / 2f - 40f * step, 0))
            frame()
        }
    }

    @Config(qualifiers = "w411dp-h891dp") // a phone in portrait: under the cover the queue has room for one item at most until a swipe up
    @Test fun miniAndMaxiPlayersShowTheItemAndTheQueueAndTheirButtonsDriveThePlayer() {
        val cover = backend!!.url.replace("/api/", "/files/podcasts/morning-brief/cover.jpg")
        // The length of 300 matches the seek bar max checked below. The service itself plays every
        // item for 300_000 ms.
        PlayerStateHolder.playExternalAudio("e1", "http://127.0.0.1/e1.mp3", cover, "Episode 1", "Morning Brief", 300)
        idleUntil { playing() == "e1" }
        PlayerStateHolder.addPodcastToTheAudioQueue("e2", "http://127.0.0.1/e2.mp3", null, "Episode 2", "Morning Brief", 300)

        // The mini player: title, podcast, time left and the cover.
        val queue = view.findViewById<RecyclerView>(R.id.audio_queue_list)
        // The queue counts the playing item too: e1 and e2 make 2.
        idleUntil { view.isShown && text(R.id.audio_player_mini_title) == "Episode 1" && queue.adapter!!.itemCount == 2 }
        assertEquals("Morning Brief", text(R.id.audio_player_mini_subtitle))
        idleUntil { text(R.id.audio_player_mini_time).isNotEmpty() && view.findViewById<ImageView>(R.id.audio_player_mini_cover).drawable != null }
        click(R.id.audio_player_mini_control_button)
        idleUntil { playerState().playbackDetails.state == PlaybackState.Paused }
        activity.onBackPressedDispatcher.onBackPressed() // the mini player leaves back to the page

        // The maxi player: title, position and the queue; its buttons act on the player.
        click(R.id.audio_player_mini)
        assertTrue(view.maxiPlayer.isShown)
        val coverImage = view.findViewById<View>(R.id.audio_player_cover_image)
        // swipeUp needs the cover's size, so wait until it is laid out.
        idleUntil { coverImage.height > 0 }
        swipeUp(coverImage)
        // Frames are drawn while waiting, because the scene moves only as it is drawn.
        idleUntil { frame(); view.maxiPlayer.currentState == R.id.expanded_portrait && queue.childCount == 2 }
        assertTrue(view.findViewById<View>(R.id.remove_all_button).isShown && !view.findViewById<View>(R.id.empty_view).isShown)
        assertEquals("Episode 1", text(R.id.audio_player_title))
        assertEquals(listOf("Episode 1", "Episode 2"), (0 until queue.childCount).map {
            queue.getChildAt(it).findViewById<TextView>(R.id.audio_queue_item_title).text.toString() })
        activity.onBackPressedDispatcher.onBackPressed() // back collapses the queue, then closes the maxi player
        idleUntil { frame(); view.maxiPlayer.currentState == R.id.collapsed_portrait }
        assertTrue(view.maxiPlayer.isShown)
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(view.maxiPlayer.isShown)
        click(R.id.audio_player_mini)
        idleUntil { frame(); view.maxiPlayer.currentState == R.id.collapsed_portrait }
        click(R.id.control_button)
        idleUntil { playing() == "e1" }
        val seekBar = view.findViewById<SeekBar>(R.id.audio_player_seekbar)
        val before = seekBar.progress
        click(R.id.audio_player_maxi_skip_forward)
        // Skip forward moves 15 s, with up to 2 s more for playback during the wait.
        idleUntil { seekBar.progress in before + 15..before + 17 }
        assertEquals(300, seekBar.max)
        // Holds while the position is under a minute, e.g. progress 16 shows "00:16".
        assertEquals("00:%02d".format(seekBar.progress), text(R.id.audio_player_maxi_position))
        click(R.id.audio_player_maxi_next)
        idleUntil { playing() == "e2" && text(R.id.audio_player_title) == "Episode 2" }
        // The first row is e1, so tapping it plays e1 again.
        queue.getChildAt(0).performClick()
        idleUntil { playing() == "e1" }
        click(R.id.remove_all_button)
        idleUntil { queue.adapter!!.itemCount == 1 } // what plays stays
        assertEquals(listOf("e1"), queueIds())

        click(R.id.audio_player_mini_close_button)
        idleUntil { !view.isShown }
    }
}
