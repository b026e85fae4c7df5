/*
 * Robolectric tests of the START tab of the start page activity, run against a fresh local backend
 * per test. homePage builds the activity and waits for its HomePageFragment to have a view. The
 * first test records every HomePageModel the fragment's view model emits and checks which events
 * cause a new model. The other two drive the podcast strip's rows and read the results from the
 * audio test service, from the activities started and from the pager. The Compose rule is there
 * because the podcasts tab is a Compose page.
 */
package se.synenia.media.reader.screens.startpage

import android.view.View
import android.widget.TextView
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.IntentsOnTheMainThread
import se.synenia.media.reader.activity.StartPageActivity
import se.synenia.media.reader.activity.calculateStartPageWithTitlesChecksum
import se.synenia.media.reader.activity.idleUntil
import se.synenia.media.reader.audio.AudioTestService
import se.synenia.media.reader.audio.playing
import se.synenia.media.reader.audio.queueIds
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.screens.login.OAuthActivity
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsActivity
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeActivity
import se.synenia.media.reader.screens.startpage.adapter.StartPageAdapter
import se.synenia.media.reader.screens.startpage.model.HomePageModel
import se.synenia.media.reader.screens.startpage.model.TabPage
import se.synenia.media.reader.titlemanager.TitleManagerImpl
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.widget.startpage.PodcastStartPageComponentAdapter
import standin.Backend

@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    private val backend = Backend.start()
    private var controller: ActivityController<StartPageActivity>? = null
    @get:Rule val compose = createEmptyComposeRule() // the podcasts tab is a compose page
    @get:Rule val intents = IntentsOnTheMainThread()

    @After fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        backend.stop()
        RepositoryFactory.obtainRepo().clearContextTokenData() // the stopped backend's token is unknown to the next one
    }

    /** The page of the START tab, as the app shows it when it starts. */
    private fun homePage(): HomePageFragment {
        controller = Robolectric.buildActivity(StartPageActivity::class.java).setup()
        val activity = controller!!.get()
        // Fragments are added after setup() returns, so this waits until one HomePageFragment
        // exists and has its view.
        idleUntil { activity.supportFragmentManager.fragments.any { it is HomePageFragment && it.view != null } }
        // single() fails if there is no HomePageFragment or more than one.
        return activity.supportFragmentManager.fragments.filterIsInstance<HomePageFragment>().single()
    }

    @Test fun homeTabShowsTheConfiguredStartPageAndIsRebuiltWhenFavouritesOrTheChosenTitleChange() {
        val home = homePage()
        val loading = home.requireView().findViewById<View>(R.id.home_page_loading)
        // The loading view is hidden once the page content is in.
        idleUntil { !loading.isShown }
        val models = mutableListOf<HomePageModel>()
        // observeForever delivers the current value at once, so the list holds the loaded model
        // straight away.
        home.viewModel.uiData().observeForever { models += it }
        val first = models.single()
        assertEquals("sp-1", first.homeTabChecksum)
        // Before login there are no favourite titles, so the checksum is computed over an empty
        // list.
        assertEquals(calculateStartPageWithTitlesChecksum("sp-1", emptyList()), first.startPageWithTitlesChecksum)
        // The "sp-1" start page has 14 layout parts.
        assertEquals(14, first.startPage!!.layout!!.parts.size)

        // Reloaded titles give the same model: the page is not rebuilt.
        var reloaded = false
        // The callback only sets a flag, and idleUntil waits until it has run.
        TitleCache.update(true) { _, _ -> reloaded = true }
        idleUntil { reloaded }
        assertEquals(1, models.size)

        assertTrue(RepositoryFactory.obtainRepo().authenticate("reader@example.com", "secret", false).indicatesSuccess())
        TitleManagerImpl.getInstance().transferFavorites().blockingFirst()
        // Transferring favourites after login gives titles 1 and 2, and that yields a second
        // model.
        idleUntil { models.size == 2 }
        assertEquals(calculateStartPageWithTitlesChecksum("sp-1", listOf(1, 2)), models[1].startPageWithTitlesChecksum)

        TitleManagerImpl.getInstance().setUserTitle(2)
        idleUntil { models.size == 3 }
        assertEquals(UserTitleSelection.Selected(2), models[2].userTitleSelection)
        // Choosing title 2 makes a third model but keeps the favourites checksum, because the
        // selection is carried separately.
        assertEquals(models[1].startPageWithTitlesChecksum, models[2].startPageWithTitlesChecksum)
    }

    @Test fun podcastStripPlaysQueuesAndOpensItsNewestEpisodesAndThePodcastsTab() {
        val service = AudioTestService().also { it.start() }
        val home = homePage()
        val activity = home.requireActivity() as StartPageActivity
        val strip = home.requireView().findViewById<RecyclerView>(R.id.articles_list)
        // Waiting for both the item count and the laid-out children lets
        // findViewHolderForAdapterPosition find a holder for each of the four rows.
        idleUntil { strip.adapter!!.itemCount == 4 && strip.childCount == 4 }
        val episodes = (strip.adapter as PodcastStartPageComponentAdapter).currentList
        assertEquals(episodes.sortedByDescending { it.date }, episodes) // the part asks for the newest first
        // The item view of the row at adapter position i.
        fun episode(i: Int) = strip.findViewHolderForAdapterPosition(i)!!.itemView

        episode(0).findViewById<View>(R.id.podcast_episode_play).performClick()
        // The first episode plays, identified by its slug.
        idleUntil { playing() == episodes[0].slug }
        episode(1).findViewById<View>(R.id.podcast_episode_queue).performClick()
        // The queued episode goes after the one that is playing.
        idleUntil { queueIds() == listOf(episodes[0].slug, episodes[1].slug) }

        // Tapping the row body, not its buttons, starts two activities.
        episode(2).performClick()
        idleUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // Each nextStartedActivity call takes one intent off Robolectric's record, so the two
        // calls give two different intents.
        val opened = listOf( // the latest first: the episode over its podcast's details
            shadowOf(activity).nextStartedActivity, shadowOf(activity).nextStartedActivity)
        assertEquals(listOf(PodcastEpisodeActivity::class.java.name, PodcastDetailsActivity::class.java.name), opened.map { it.component!!.className })

        val button = (strip.parent as View).findViewById<TextView>(R.id.open_podcasts_button)
        // The button must use the header's text colour.
        assertEquals((strip.parent as View).findViewById<TextView>(R.id.header).currentTextColor, button.currentTextColor) // readable on the strip
        button.performClick()
        val pager = activity.findViewById<ViewPager2>(R.id.start_page_pager)
        // The pager's current page must be the podcasts tab once the button has been clicked.
        idleUntil { (pager.adapter as StartPageAdapter).tabPages[pager.currentItem].type == TabPage.TabPageType.PODCASTS }
        service.stop()
    }

    @Test fun aPremiumStripEpisodeAsksForASignInAndOneWhoseAudioCannotBeFetchedShowsTheError() {
        val home = homePage()
        val strip = home.requireView().findViewById<RecyclerView>(R.id.articles_list)
        idleUntil { strip.childCount == 4 }
        // Position 3 is the premium episode.
        val play = strip.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.podcast_episode_play)
        play.performClick() // logged out: the premium episode's audio is refused
        // Without a login, the play button starts OAuthActivity for a result.
        idleUntil { shadowOf(home.requireActivity()).peekNextStartedActivityForResult()?.intent?.component?.className == OAuthActivity::class.java.name }
        backend.stop() // the premium episode comes without its audio, which is then out of reach
        play.performClick()
        // The second tap cannot fetch the audio, so the general error snackbar appears.
        idleUntil { home.requireActivity().findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() == "An error occurred" }
    }
}
