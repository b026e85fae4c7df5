/*
 * Robolectric tests of StartPageViewModel, taken from the app's Koin container and run against a
 * local backend. loaded triggers a load through retryClicked and returns the first app
 * configuration model, which must be a Success. Flows are recorded with RxJava test observers or
 * with collect, and idleUntil pumps the main looper until the expected values arrive. One test
 * restarts the backend on an edited copy of its data, which is why the backend field is
 * reassignable. Tear-down stops whichever backend is current and clears the token.
 */
package se.synenia.media.reader.screens.startpage

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import java.time.Duration
import androidx.test.core.app.ApplicationProvider
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ArrayNode
import com.fasterxml.jackson.databind.node.ObjectNode
import io.reactivex.rxjava3.core.Observable
import java.io.File
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.synenia.domain.consentmanagement.PrenlyCmp
import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.FlavorConfigHolder
import se.synenia.media.reader.activity.idleUntil
import se.synenia.media.reader.consentmanagement.PrenlyConsentStorage
import se.synenia.media.reader.pushmessages.PushDispatcherInstanceHolder
import se.synenia.media.reader.replica.screens.state.ReplicaSubDestination
import se.synenia.media.reader.screens.startpage.effects.ShowFavoritesEffect
import se.synenia.media.reader.screens.startpage.model.TabPage.TabPageType
import se.synenia.media.reader.titlemanager.TitleManagerImpl
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryFactory
import standin.Backend

@RunWith(RobolectricTestRunner::class)
class StartPageViewModelTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private var backend = Backend.start()

    @After fun tearDown() {
        backend.stop()
        RepositoryFactory.obtainRepo().clearContextTokenData() // the stopped backend's token is unknown to the next one
    }

    /**
     * Resolved from the Koin container that the app sets up.
     */
    private fun viewModel(): StartPageViewModel = GlobalContext.get().get()

    /**
     * Records every item emitted until done accepts the list, then disposes the subscription. Only
     * items emitted during the wait are returned.
     */
    private fun <T : Any> Observable<T>.collect(done: (List<T>) -> Boolean): List<T> {
        val items = mutableListOf<T>()
        val subscription = subscribe { items += it }
        idleUntil { done(items) }
        subscription.dispose()
        return items
    }

    private fun StartPageViewModel.loaded(): StartPageModel.Success {
        retryClicked()
        // The cast fails if the first model is not a Success.
        return appConfigData.collect { it.isNotEmpty() }.first() as StartPageModel.Success
    }

    private fun logIn() = assertTrue(RepositoryFactory.obtainRepo().authenticate("reader@example.com", "secret", false).indicatesSuccess())

    @Test fun unknownTabsAreDroppedAndTheTitlesTabNeedsAnEnabledTitlePage() {
        val all = listOf(TabPageType.START, TabPageType.ARCHIVE, TabPageType.MY_CONTENT, TabPageType.TITLE_PAGE,
            TabPageType.PODCASTS, TabPageType.SETTINGS, TabPageType.CUSTOM)
        // All seven known tab types appear in the configured order.
        assertEquals(all, viewModel().loaded().tabPagesModel.tabPages.map { it.type })

        backend.stop()
        // The stub data is copied with overwrite, so every run edits a fresh copy and not the
        // stubs themselves.
        val data = File("target/h6-data").apply { File("stubs/standin/data").copyRecursively(this, overwrite = true) }
        val mapper = ObjectMapper()
        val config = mapper.readTree(File(data, "appconfig.json")) as ObjectNode
        (config["title_page"] as ObjectNode).put("enabled", false)
        (config["tab_pages"] as ArrayNode).insert(0, mapper.createObjectNode().put("name", "Games").put("type", "games").put("icon", "grid"))
        mapper.writeValue(File(data, "appconfig.json"), config)
        // The restarted backend is stored in the field, so tear-down stops it.
        backend = Backend.start(dataDir = data)

        val tabs = viewModel().loaded().tabPagesModel.tabPages
        // The unknown tab is dropped and the title page tab goes with the disabled page.
        assertEquals(all - TabPageType.TITLE_PAGE, tabs.map { it.type })
        // Ids are renumbered by position after dropping, so the six tabs left get ids 0 to 5.
        assertEquals(tabs.indices.toList(), tabs.map { it.id })
    }

    @Test fun firstStartShowsInstructionsLaterStartsTheTitlePickerWhenTheFlavourWantsATitle() {
        val first = viewModel()
        // Recording starts before pageLoad, so an emission made during the load is kept.
        val instructions = first.openShowInstructionsFlow.test()
        first.pageLoad()
        idleUntil { instructions.values().isNotEmpty() }

        val koin = GlobalContext.get()
        // Built by hand so that a TitleManagerImpl built with true is used. The other dependencies
        // come from the container.
        val wantsTitle = StartPageViewModel(app, koin.get(), TitleManagerImpl({ RepositoryFactory.obtainRepo() }, true),
            koin.get(), koin.get(), koin.get(), koin.get())
        val picker = wantsTitle.openSelectedTitlePickerFlow.test()
        wantsTitle.pageLoad()
        idleUntil { picker.values().isNotEmpty() }
        val pickerAfterInstructions = wantsTitle.removeInstructionsPageFlow.test()
        wantsTitle.removeInstructionsPage()
        // Once the instructions page is removed, this flow emits true exactly once.
        idleUntil { pickerAfterInstructions.values() == listOf(true) }
    }

    @Test fun deepLinksLeadToEachKindOfDestination() {
        logIn()
        val viewModel = viewModel()
        viewModel.loaded()
        val latest = IssueIdentifier(1, "dc-2024-03-05")
        fun open(path: String): List<StartPageDestination> {
            val destinations = mutableListOf<StartPageDestination>()
            // The subscription is made before the intent is handled, so the destination cannot be
            // missed.
            val subscription = viewModel.consumeStartPageDestination().subscribe { destinations += it }
            viewModel.handleIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://reader.example/$path")))
            // "nothing" is expected to produce no destination, so waiting for one would never end.
            // One second of looper time is run instead.
            if (path == "nothing") shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) else idleUntil { destinations.isNotEmpty() }
            subscription.dispose()
            return destinations
        }
        fun replica(path: String) = open(path).single() as StartPageDestination.Replica

        // With the default tabs (START 0, ARCHIVE 1, MY_CONTENT 2, TITLE_PAGE 3, PODCASTS 4),
        // "titles" leads to tab 3 and "podcasts" to tab 4.
        assertEquals(listOf(StartPageDestination.Tab(3)), open("titles"))
        assertEquals(listOf(StartPageDestination.Tab(4)), open("podcasts"))
        // A bare issue path opens at spread 0 and page 0, with article -1 and no sub destination.
        replica("titles/1/issues/dc-2024-03-05").run { assertEquals(listOf(latest, 0, 0, -1, null), listOf(identifier, spreadIndex, pageIndex, articleIndex, replicaSubDestination)) }
        // "spreads/2?pages=3" gives spread index 1 and page index 1.
        replica("titles/1/issues/dc-2024-03-05/spreads/2?pages=3").run { assertEquals(listOf(1, 1), listOf(spreadIndex, pageIndex)) }
        // "articles/2" gives article index 1, while Article keeps 2.
        replica("titles/1/issues/dc-2024-03-05/articles/2").run { assertEquals(listOf(1, ReplicaSubDestination.Article(2)), listOf(articleIndex, replicaSubDestination)) }
        assertEquals(ReplicaSubDestination.Overview, replica("titles/1/issues/dc-2024-03-05/overview").replicaSubDestination)
        assertEquals(ReplicaSubDestination.CollectiveWork, replica("titles/1/issues/dc-2024-03-05/collective-work").replicaSubDestination)
        // "latest" resolves to the 5 March issue.
        assertEquals(latest, replica("titles/1/latest").issue.identifier)
        assertEquals(emptyList<StartPageDestination>(), open("nothing"))
    }

    @Test fun deviceRegistrationSwitchesTheCustomPushProviderWithOptInAndPermission() {
        val dispatcher = PushDispatcherInstanceHolder.pushMessagesDispatcher(RepositoryFactory.obtainRepo())
        Preferences.setNotificationsActivatedByUser(true)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        viewModel().registerDeviceAndPushNotification()
        // With the user's opt-in and the granted notification permission, the custom push provider
        // is enabled.
        idleUntil { dispatcher.isCustomPushProviderEnabled }
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        viewModel().registerDeviceAndPushNotification()
        // The opt-in stays set, so denying the permission alone turns the provider off again.
        idleUntil { !dispatcher.isCustomPushProviderEnabled }
    }

    @Test fun favouritesOfRetiredTitlesAreOfferedOnceAfterALogInAndTransferred() {
        val viewModel = viewModel()
        // Recording starts before login, because the offer is triggered by logging in.
        val offers = viewModel.showTransferFavoritesViewStream.test()
        logIn()
        // Only title 3 is offered.
        idleUntil { offers.values() == listOf(ShowFavoritesEffect(listOf(3))) }
        viewModel.transferTitles()
        idleUntil { Preferences.getFavoriteTitles() == listOf(1, 2) }
        Preferences.setFavoriteTitles(emptyList())
        RepositoryFactory.obtainRepo().blockingRequestUserInfo() // the server's favourites
        // Local favourites are cleared and then refetched, so the values must come from the
        // server. This shows the transfer reached it.
        assertEquals(listOf(1, 2), Preferences.getFavoriteTitles())
        // The flag is now false, so the offer is not shown again.
        assertFalse(Preferences.getPreferences().getBoolean("show_transfer_favorites", true))
    }

    @Test fun consentIntroIsShownUntilTheUserHasChosen() {
        val viewModel = viewModel()
        val cmp = viewModel.loaded().appConfig.cmp as PrenlyCmp
        PrenlyConsentStorage.instance(app).clearConsentData() // the storage outlives a test's application
        val decisions = viewModel.displayConsentIntroFlow.test()
        // The intro is offered while no consent has been stored.
        idleUntil { decisions.values().lastOrNull() == true }
        PrenlyConsentStorage.instance(app).saveAllAccepted(cmp).blockingAwait()
        // Saving all-accepted consent turns the intro off.
        idleUntil { decisions.values().last() == false }
    }

    @Test fun userInfoIsRefreshedOnResumeWhenStaleOrTheVersionChanged() {
        logIn()
        // A check date two days old counts as stale, so resuming refreshes the user info and
        // stamps today's date.
        Preferences.setUserCheckDate(LocalDate.now().minusDays(2))
        viewModel().onViewResume()
        idleUntil { Preferences.getUserCheckDate() == LocalDate.now() }

        Preferences.getPreferences().edit().putInt("user_info_version_code", 1).apply() // fetched by an older version today
        viewModel().onViewResume()
        // After the refresh, the cached version code matches the running flavour's version code.
        idleUntil { Preferences.getCachedUserInfoVersionCode() == FlavorConfigHolder.getFlavorConfig().versionCode.toInt() }
    }
}
