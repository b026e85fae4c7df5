/*
 * Exercises PodcastDetailsActivity against a Backend started per test, opening it for one channel
 * and reading its Compose content. Tests wait until episodes are shown, then check: paging until
 * the shortest last page ends the list, the player hiding on scroll, the wide-screen layout, the
 * episode-screen intent, and play, pause and queue buttons that follow the player. Player checks
 * start an AudioTestService and read playerState and queueIds. tearDown destroys the activity
 * before stopping the backend and clearing the repository token.
 */
package se.synenia.media.reader.screens.podcastdetails

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import androidx.compose.ui.test.swipeUp
import androidx.core.content.IntentCompat
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import se.synenia.domain.model.PodcastEpisode
import se.synenia.media.reader.activity.IntentsOnTheMainThread
import se.synenia.media.reader.activity.idleUntil
import se.synenia.media.reader.audio.AudioTestService
import se.synenia.media.reader.audio.playerState
import se.synenia.media.reader.audio.queueIds
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeActivity
import se.synenia.media.reader.utils.RepositoryFactory
import standin.Backend
import unnamed.PlaybackState

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PodcastDetailsTest {
    private val backend = Backend.start()
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val intents = IntentsOnTheMainThread()
    private var controller: ActivityController<PodcastDetailsActivity>? = null

    @After fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        backend.stop()
        RepositoryFactory.obtainRepo().clearContextTokenData()
    }

    /**
     * By default only the channel slug and title are passed, with an empty cover URL; other header
     * text must come from the backend.
     */
    private fun open(args: PodcastDetailsArgs = PodcastDetailsArgs("city-archive", "City Archive", coverImageUrl = "")): PodcastDetailsActivity {
        val intent = PodcastDetailsActivity.podcastDetailsIntent(ApplicationProvider.getApplicationContext(), args)
        controller = Robolectric.buildActivity(PodcastDetailsActivity::class.java, intent).setup()
        // Episode 23 is the first row shown, so its presence means the first page of episodes has
        // loaded.
        idleUntil { shows("Archive episode 23") }
        return controller!!.get()
    }

    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test fun aChannelShowsItsHeaderAndPagesThroughItsEpisodes() {
        open()
        // The header comes from the podcast (the args carry only its slug and title).
        idleUntil { shows("Stories from the city's past, one a week") }
        assertTrue(shows("DAILY COURIER"))
        val list = compose.onNode(hasScrollToNodeAction())
        list.performScrollToNode(hasText("Archive episode 4"))
        // The end of the first page asks for the next one; the last page is shorter, so paging ends.
        idleUntil { runCatching { list.performScrollToNode(hasText("Archive episode 1")) }.isSuccess }
        compose.waitForIdle()
        // No indeterminate progress indicator may remain once idle, meaning no loading row is left
        // after the last page.
        compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().let { assertEquals(0, it.size) }
    }

    @Test fun scrollingDownTheEpisodesHidesThePlayerAndASmallPullAtTheTopDoesNot() {
        val player = open().binding.audioPlayer
        val list = compose.onNode(hasScrollToNodeAction())
        list.performTouchInput { swipeDown(startY = centerY, endY = centerY + 24f) } // a short pull at the top, under the 20 dp threshold
        compose.waitForIdle()
        // A pull below the threshold at the top of the list must not hide the player.
        assertFalse(player.isHiddenByAnimation())
        list.performTouchInput { swipeUp(startY = centerY, endY = centerY - 200f) }
        compose.waitForIdle()
        // A 200 px upward swipe scrolls the episodes down, which hides the player.
        assertTrue(player.isHiddenByAnimation())
    }

    /**
     * This test's qualifiers replace the class's, giving a wide landscape-sized screen.
     */
    @Config(qualifiers = "w1000dp-h700dp")
    @Test fun aWideScreenShowsTheHeaderBesideTheEpisodes() {
        open()
        idleUntil { shows("Stories from the city's past, one a week") }
        val header = compose.onNodeWithText("Stories from the city's past, one a week").fetchSemanticsNode().boundsInRoot
        val episode = compose.onNodeWithText("Archive episode 23").fetchSemanticsNode().boundsInRoot
        // The header's right edge at or left of the episode's left edge proves they sit side by
        // side, not stacked.
        assertTrue("$header / $episode", header.right <= episode.left)
    }

    @Test fun aTapOnAnEpisodeOpensTheEpisodeScreen() {
        val activity = open()
        compose.onNodeWithText("Archive episode 23").performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PodcastEpisodeActivity::class.java.name, intent.component!!.className)
        assertEquals("city-archive", intent.getStringExtra(PodcastEpisodeActivity.ARG_PODCAST_ID))
        assertEquals("city-archive-23", intent.getStringExtra(PodcastEpisodeActivity.ARG_PODCAST_EPISODE_ID))
        assertEquals("city-archive-guid-23",
            IntentCompat.getParcelableExtra(intent, PodcastEpisodeActivity.ARG_PODCAST_EPISODE, PodcastEpisode::class.java)!!.guid)
    }

    /**
     * Counts buttons by content description, which is how play state and queue state show in the
     * UI.
     */
    private fun count(description: String) = compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().size

    @Test fun playPauseQueueAndUnqueueFromTheHeaderAndTheListWithTheButtonsFollowingThePlayer() {
        // Started before the activity opens so the screen's player connects to it.
        val service = AudioTestService().also { it.start() }
        open()
        compose.onNodeWithText("Latest episode").performClick()
        // The header and the latest episode's row both show that it plays, and that it is queued.
        idleUntil { playerState().playbackDetails.state == PlaybackState.Playing && count("Pause") == 2 && count("Remove from playlist") == 1 }
        // The latest episode played is city-archive-23, the newest one.
        assertEquals("city-archive-23", playerState().playbackDetails.mediaId)
        compose.onAllNodesWithContentDescription("Pause")[1].performClick() // the row's button
        // After pausing, no button shows Pause in either the header or the row.
        idleUntil { playerState().playbackDetails.state == PlaybackState.Paused && count("Pause") == 0 }

        compose.onAllNodesWithContentDescription("Add to playlist")[0].performScrollTo().performClick() // the next row
        // Queueing appends, so episode 22 follows 23, and both rows now offer removal.
        idleUntil { queueIds() == listOf("city-archive-23", "city-archive-22") && count("Remove from playlist") == 2 }
        compose.onAllNodesWithContentDescription("Remove from playlist")[1].performScrollTo().performClick()
        // Removing the second entry drops episode 22 and leaves 23 queued.
        idleUntil { queueIds() == listOf("city-archive-23") && count("Remove from playlist") == 1 }
        service.stop()
    }
}
