/*
 * Robolectric tests of the podcast episode screen against a local backend that each test instance
 * starts and tear-down stops. Each test builds the screen's intent through the activity's own
 * factory and opens it with an ActivityController. The controller is kept in a field so tear-down
 * can pause, stop and destroy the activity. Checks poll the Compose semantics tree with idleUntil
 * until the expected text or state appears. The playback test runs an AudioTestService for its
 * whole length and reads the player through playerState and queueIds.
 */
package se.synenia.media.reader.screens.podcastepisode

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import se.synenia.domain.model.Audio
import se.synenia.domain.model.PodcastEpisode
import se.synenia.media.reader.activity.IntentsOnTheMainThread
import se.synenia.media.reader.activity.idleUntil
import se.synenia.media.reader.audio.AudioTestService
import se.synenia.media.reader.audio.playerState
import se.synenia.media.reader.audio.queueIds
import se.synenia.media.reader.utils.RepositoryFactory
import standin.Backend
import unnamed.PlaybackState

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PodcastEpisodeActivityTest {
    /**
     * Started at construction. JUnit 4 makes a new instance for each test method, so every test
     * talks to its own backend.
     */
    private val backend = Backend.start()
    /**
     * An empty rule launches no activity itself. It only finds the Compose content of the activity
     * that Robolectric builds in open.
     */
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val intents = IntentsOnTheMainThread()
    /**
     * Stays null in a test that never opens the screen, and tear-down then skips the lifecycle
     * calls.
     */
    private var controller: ActivityController<PodcastEpisodeActivity>? = null

    @After fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        backend.stop()
        // Context token data is cleared, so a token issued by this backend does not reach the next
        // test's backend.
        RepositoryFactory.obtainRepo().clearContextTokenData()
    }

    private fun open(intent: Intent): PodcastEpisodeActivity {
        // setup() runs the activity through create, start, resume and visible before returning, so
        // the first frame is already composed.
        controller = Robolectric.buildActivity(PodcastEpisodeActivity::class.java, intent).setup()
        return controller!!.get()
    }

    /**
     * Fetching nodes instead of asserting returns an empty list rather than failing, so this works
     * as a polling condition. Text must match a node's text exactly.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * The same podcast and episode ids are used in every test. Only the episode object varies, and
     * null leaves the screen to fetch the episode itself.
     */
    private fun intent(episode: PodcastEpisode?) = PodcastEpisodeActivity.podcastEpisodeIntent(
        ApplicationProvider.getApplicationContext(), "morning-brief", "Morning Brief", null, "morning-brief-7", episode)

    @Test fun anEpisodePassedInIsShown() {
        val episode = PodcastEpisode("morning-brief-7", "morning-brief-guid-7", LocalDate(2024, 2, 17), "Episode 7", "Passed in.",
            null, "podcasts/morning-brief/7.mp3", false, Audio(630, 4810000))
        open(intent(episode))
        // The backend's description for this episode is "Episode 7 of the show.", so seeing
        // "Passed in." shows that the passed object was used and not a fetched one.
        idleUntil { shows("Passed in.") }
        assertTrue(shows("Episode 7"))
        assertTrue(shows("Morning Brief"))
    }

    @Test fun anEpisodeNotPassedInIsLoaded() {
        open(intent(null))
        idleUntil { shows("Episode 7 of the show.") }
        // The header line joins the date and the length, in capitals, with " / ".
        assertTrue(shows("17 FEB 2024 / 13 MIN 30 S"))
    }

    @Test fun withoutAPodcastIdTheScreenCloses() {
        // The rest of the intent is left unchanged, so the missing podcast id alone explains the
        // screen closing.
        val intent = intent(null).apply { removeExtra(PodcastEpisodeActivity.ARG_PODCAST_ID) }
        // No idling is needed here: the activity is already finishing when setup() returns.
        assertTrue(open(intent).isFinishing)
    }

    /**
     * Returns true when only the remove button shows, false when only the add button shows, and
     * null when both or neither show. A check against true or false therefore never passes on an
     * unsettled screen. For example, add=1 and remove=0 give a sum of 1, so the result is false;
     * add=1 and remove=1 give null.
     */
    private fun queued() = listOf("Add to playlist", "Remove from playlist").map { compose.onAllNodesWithContentDescription(it).fetchSemanticsNodes().size }
        .let { (add, remove) -> if (add + remove == 1) remove == 1 else null }

    @Test fun playPauseQueueAndUnqueueTheEpisodeWithTheMiniPlayerShownWhilePlaying() {
        // The service runs before the screen opens and is stopped at the end. playerState and
        // queueIds read their values from it.
        val service = AudioTestService().also { it.start() }
        val activity = open(intent(null))
        idleUntil { shows("Episode 7 of the show.") }
        compose.onNodeWithText("Play").performClick()
        // Three things must hold together: the player reports Playing, the button has switched to
        // Pause, and the activity's mini player view is shown.
        idleUntil { playerState().playbackDetails.state == PlaybackState.Playing && shows("Pause") && activity.binding.audioPlayer.isShown }
        // The player's media id is the episode id that the intent carries.
        assertEquals("morning-brief-7", playerState().playbackDetails.mediaId)
        compose.onNodeWithText("Pause").performClick()
        idleUntil { playerState().playbackDetails.state == PlaybackState.Paused && shows("Play") }
        // What plays is in the queue; the playlist button takes it out and puts it back.
        compose.onNodeWithContentDescription("Remove from playlist").performClick()
        // Taking the episode out empties the whole queue, and the button switches to "Add to
        // playlist".
        idleUntil { playerState().queue.isEmpty() && queued() == false }
        compose.onNodeWithContentDescription("Add to playlist").performClick()
        idleUntil { queueIds() == listOf("morning-brief-7") && queued() == true }
        service.stop()
    }
}
