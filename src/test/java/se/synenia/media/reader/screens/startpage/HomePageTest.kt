package se.synenia.media.reader.screens.startpage

import android.view.View
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.StartPageActivity
import se.synenia.media.reader.activity.calculateStartPageWithTitlesChecksum
import se.synenia.media.reader.activity.idleUntil
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.screens.startpage.model.HomePageModel
import se.synenia.media.reader.titlemanager.TitleManagerImpl
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.media.reader.utils.RepositoryFactory
import standin.Backend

@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    private val backend = Backend.start()
    private var controller: ActivityController<StartPageActivity>? = null

    @After fun tearDown() {
        controller?.pause()?.stop()?.destroy()
        backend.stop()
        RepositoryFactory.obtainRepo().clearContextTokenData() // the stopped backend's token is unknown to the next one
    }

    /** The page of the START tab, as the app shows it when it starts. */
    private fun homePage(): HomePageFragment {
        controller = Robolectric.buildActivity(StartPageActivity::class.java).setup()
        val activity = controller!!.get()
        idleUntil { activity.supportFragmentManager.fragments.any { it is HomePageFragment && it.view != null } }
        return activity.supportFragmentManager.fragments.filterIsInstance<HomePageFragment>().single()
    }

    @Test fun homeTabShowsTheConfiguredStartPageAndIsRebuiltWhenFavouritesOrTheChosenTitleChange() {
        val home = homePage()
        val loading = home.requireView().findViewById<View>(R.id.home_page_loading)
        idleUntil { !loading.isShown }
        val models = mutableListOf<HomePageModel>()
        home.viewModel.uiData().observeForever { models += it }
        val first = models.single()
        assertEquals("sp-1", first.homeTabChecksum)
        assertEquals(calculateStartPageWithTitlesChecksum("sp-1", emptyList()), first.startPageWithTitlesChecksum)
        assertEquals(14, first.startPage!!.layout!!.parts.size)

        // Reloaded titles give the same model: the page is not rebuilt.
        var reloaded = false
        TitleCache.update(true) { _, _ -> reloaded = true }
        idleUntil { reloaded }
        assertEquals(1, models.size)

        assertTrue(RepositoryFactory.obtainRepo().authenticate("reader@example.com", "secret", false).indicatesSuccess())
        TitleManagerImpl.getInstance().transferFavorites().blockingFirst()
        idleUntil { models.size == 2 }
        assertEquals(calculateStartPageWithTitlesChecksum("sp-1", listOf(1, 2)), models[1].startPageWithTitlesChecksum)

        TitleManagerImpl.getInstance().setUserTitle(2)
        idleUntil { models.size == 3 }
        assertEquals(UserTitleSelection.Selected(2), models[2].userTitleSelection)
        assertEquals(models[1].startPageWithTitlesChecksum, models[2].startPageWithTitlesChecksum)
    }
}
