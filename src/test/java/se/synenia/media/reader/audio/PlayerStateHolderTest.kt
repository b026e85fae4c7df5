/*
 * Drives PlayerStateHolder the way screens do, with the app's TtsService doing the playing. Each
 * test clears the repository singletons and starts a fresh AudioTestService, and stops it
 * afterwards. Commands reach the service asynchronously over the media session, so every step
 * polls with idleUntil for the player state it expects instead of asserting at once. The tests
 * cover observing state and timing, playing and queueing an issue's articles, podcast queue and
 * transport controls (including repeat and shuffle sent by a separate controller), and keeping the
 * queue and position across a service restart.
 */
package se.synenia.media.reader.audio

import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.activity.idleUntil
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.tts.TtsService
import standin.Backend
import unnamed.ApiRepository
import unnamed.AudioArticle
import unnamed.PlaybackState
import unnamed.RepositoryHolder

/** The player's jobs through PlayerStateHolder, as screens call it, played by the app's audio service. */
@RunWith(RobolectricTestRunner::class)
class PlayerStateHolderTest {
    companion object {
        private var backend: Backend? = null

        @BeforeClass @JvmStatic fun startBackend() { backend = startBackendWhenFree() }

        @AfterClass @JvmStatic fun stopBackend() { backend?.stop() }
    }

    private var service = AudioTestService()

    @Before fun startService() {
        RepositoryHolder.instance = null
        ApiRepository.instance = null
        service.start()
    }

    @After fun stopService() = service.stop()

    /**
     * Plays the episode at once, or appends it to the queue. The URL is never fetched, because
     * ShadowMediaPlayer gives every URL the length set in AudioTestService.
     */
    private fun episode(id: String, play: Boolean) = "http://127.0.0.1/podcasts/$id.mp3".let { url ->
        if (play) PlayerStateHolder.playExternalAudio(id, url, null, "Episode $id", "Morning Brief", 120)
        else PlayerStateHolder.addPodcastToTheAudioQueue(id, url, null, "Episode $id", "Morning Brief", 120)
    }

    @Test fun observePlayerStateAndTiming() {
        // test() attaches recording observers that keep every emission until they are disposed at
        // the end.
        val states = PlayerStateHolder.playerState.test()
        val timings = PlayerStateHolder.playerTimingUpdates.test()
        episode("e1", play = true)
        idleUntil { playing() == "e1" }
        assertEquals("Episode e1", states.values().last().playbackDetails.audioItem?.title)
        idleUntil { timings.values().isNotEmpty() }
        // The 300_000 comes from AudioTestService's default media length, not from the 120 passed
        // in the episode helper, so timing reports what the player measured.
        assertEquals(300_000L, timings.values().last().duration)
        states.dispose()
        timings.dispose()
    }

    @Test fun playArticleOfAnIssueThenQueueArticlesAndPlayThemAsABatch() {
        val issue = RepositoryFactory.obtainRepo().requestIssue(IssueIdentifier(1, "dc-2024-03-04"), false).data
        PlayerStateHolder.startOrResume(issue, issue.getArticleInfo(1)!!)
        // The media id of an article joins the issue id and the article number with a colon.
        idleUntil { playing() == "dc-2024-03-04:1" }
        val article = playerState().playbackDetails.audioItem as AudioArticle
        assertEquals(issue.getArticleInfo(1)!!.headline, article.title)
        assertEquals(issue.name, article.issueTitle)

        PlayerStateHolder.addItemToQueue(issue, 3, issue.getArticleInfo(3)!!.headline)
        // Adding and removing are both asynchronous, so each is awaited before the next step.
        idleUntil { PlayerStateHolder.isArticleInAudioQueue(3, issue.id) }
        PlayerStateHolder.removeItemFromQueueByArticleId(3, issue.id)
        idleUntil { !PlayerStateHolder.isArticleInAudioQueue(3, issue.id) }

        // The batch keeps its given order: article 3 plays first and article 1 stays next in the
        // queue, which is why a next item is available.
        PlayerStateHolder.playItemsBatch(listOf(PlayerStateHolder.QueueItemData(issue, 3, "Third"), PlayerStateHolder.QueueItemData(issue, 1, "First")))
        idleUntil { playing() == "dc-2024-03-04:3" }
        assertEquals(listOf("dc-2024-03-04:3", "dc-2024-03-04:1"), queueIds())
        assertTrue(playerState().nextItemAvailable)
    }

    @Test fun playQueueAndControlPodcastAudio() {
        episode("e1", play = true)
        idleUntil { playing() == "e1" }
        episode("e2", play = false)
        episode("e3", play = false)
        // The queue includes the playing item in first place, followed by the additions in the
        // order they were made.
        idleUntil { queueIds() == listOf("e1", "e2", "e3") }
        PlayerStateHolder.removePodcastFromQueue("e3")
        idleUntil { queueIds() == listOf("e1", "e2") }

        PlayerStateHolder.pause()
        idleUntil { playerState().playbackDetails.state == PlaybackState.Paused }
        PlayerStateHolder.resume()
        idleUntil { playing() == "e1" }
        PlayerStateHolder.seekTo(60_000)
        idleUntil { TtsService.getCurrentAudioPosition() in 60_000..61_000 }
        PlayerStateHolder.seekBy(PlayerStateHolder.SEEK_DELTA_SKIP_FORWARD)
        // The window expects a 15 s forward step from 60_000 ms, allowing up to a second of
        // playback in between.
        idleUntil { TtsService.getCurrentAudioPosition() in 75_000..76_000 }

        PlayerStateHolder.nextItem()
        idleUntil { playing() == "e2" }
        // e2 is the last of two items and repeat is still off, so no next item is offered.
        assertFalse(playerState().nextItemAvailable)
        PlayerStateHolder.previousItem()
        idleUntil { playing() == "e1" }

        // Repeat and shuffle come from the media session's other controllers (headsets, the notification).
        val controls = MediaControllerCompat(ApplicationProvider.getApplicationContext(), service.controller.get().sessionToken!!).transportControls
        controls.setRepeatMode(PlaybackStateCompat.REPEAT_MODE_ALL)
        idleUntil { playerState().repeatAll }
        PlayerStateHolder.nextItem()
        idleUntil { playing() == "e2" }
        // With repeat all, next from the last item wraps round to e1.
        PlayerStateHolder.nextItem()
        idleUntil { playing() == "e1" }
        controls.setShuffleMode(PlaybackStateCompat.SHUFFLE_MODE_ALL)
        idleUntil { playerState().random }
        // Of the two queued items, shuffle is expected to move from e1 to e2.
        PlayerStateHolder.nextItem()
        idleUntil { playing() == "e2" }

        PlayerStateHolder.stop()
        idleUntil { playerState().playbackDetails.state == PlaybackState.Stopped }
    }

    @Test fun queueRecentlyPlayedAndCurrentItemSurviveARestartOfTheService() {
        episode("e1", play = true)
        idleUntil { playing() == "e1" }
        episode("e2", play = false)
        episode("e3", play = false)
        idleUntil { queueIds().size == 3 }
        PlayerStateHolder.nextItem()
        idleUntil { playing() == "e2" }
        PlayerStateHolder.seekTo(30_000)
        // The seek is not awaited; the check after the restart only needs the position to have
        // reached at least 30_000.
        PlayerStateHolder.pause()
        idleUntil { playerState().playbackDetails.state == PlaybackState.Paused }

        // stop disconnects the player's connection and waits for it to report Closed. The new
        // service is then reached again only through the resume command.
        service.stop()
        service = AudioTestService().also { it.start() }
        PlayerStateHolder.resume()
        idleUntil { playing() == "e2" }
        assertEquals(listOf("e1", "e2", "e3"), queueIds())
        assertTrue(TtsService.getCurrentAudioPosition() >= 30_000)
        assertTrue(playerState().previousItemAvailable)
    }
}
