/*
 * Runs the app's Repository against one Backend shared by every test of the class, checking each
 * result through indicatesSuccess, data and error. Server failures show up in the result as
 * HttpError subtypes. Tests that need a user call logIn first, which stores a token in
 * Preferences. noConnectionGivesServerUnreachable stops the shared backend and starts a new one in
 * finally, so later tests still reach a server.
 */
package unnamed

import android.os.Looper
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.synenia.domain.model.Duration
import se.synenia.domain.model.HttpError
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.PurchaseValidationParams
import se.synenia.domain.model.Repository
import se.synenia.domain.model.net.jsonrpc.TitlesRequestParams
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.net.authorization.BaseAuthority
import se.synenia.media.reader.automaticdownloadmanager.storage.AutomaticDownloadPreferenceStorage
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryCacheProvider
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.media.reader.utils.StorageUtils
import standin.Backend

/** The repository's jobs through RepositoryFactory.obtainRepo() against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class ApiRepositoryTest {
    companion object {
        private var backend: Backend? = null

        @BeforeClass @JvmStatic fun startBackend() { backend = Backend.start() }

        @AfterClass @JvmStatic fun stopBackend() { backend?.stop() }
    }

    /**
     * A getter, so every use asks obtainRepo again instead of holding a repository from before the
     * reset.
     */
    private val repo: Repository get() = RepositoryFactory.obtainRepo()

    /** Each test starts as a fresh process would: no repository left by an earlier test's backend. */
    @Before fun freshRepository() {
        RepositoryHolder.instance = null
        ApiRepository.instance = null
    }
    /**
     * An issue of title 1 that the tests treat as readable without logging in.
     */
    private val free = IssueIdentifier(1, "dc-2024-03-04")

    /**
     * Reads the comma-separated "favorite_titles" string; an empty one splits to [""], so any id
     * check on it is false.
     */
    private fun localFavorites() = SyneniaReaderApplication.context.getSharedPreferences("Preferences", 0)
        .getString("favorite_titles", "")!!.split(',')

    private fun logIn() = assertTrue(repo.authenticate("reader@example.com", "secret", false).indicatesSuccess())

    @Test fun appConfigurationFreshThenCachedAndStored() {
        // true forces a fetch, and the fetched configuration is also stored locally.
        val fresh = repo.requestAppConfiguration(true)
        assertTrue(fresh.indicatesSuccess())
        assertEquals(fresh.data.appName, repo.locallyStoredAppConfiguration()!!.appName)
        val storedAt = RepositoryStorageUtilsProvider.readAppConfigStoredMillis()
        // The pause makes a second store write a different timestamp, so the unchanged timestamp
        // shows that false served the stored copy without rewriting it.
        Thread.sleep(5)
        assertEquals(fresh.data.appName, repo.requestAppConfiguration(false).data.appName)
        assertEquals(storedAt, RepositoryStorageUtilsProvider.readAppConfigStoredMillis())
    }

    @Test fun logInWithPasswordThenUserInfoIsStoredAndObserved() {
        // A wrong password maps to AccessDeniedError in the result.
        assertTrue(repo.authenticate("reader@example.com", "wrong", false).error is HttpError.AccessDeniedError)
        // Subscribed before logging in, so the user info that follows the login is recorded.
        val users = repo.observeUserInfo().test()
        logIn()
        assertNotNull(Preferences.getPrenlyToken())
        assertTrue(repo.blockingRequestUserInfo().indicatesSuccess())
        val last = users.values().last()
        assertEquals("u-1001" to true, last.user!!.objectId to last.loginStatus)
        // Fetching user info also fills the global event data, here with the customer type.
        assertEquals("subscriber", Preferences.getGlobalEventData()["customer_type"])
    }

    @Test fun freshDeviceRefreshesItsUserInfo() {
        val users = repo.observeUserInfo().test()
        // Without a login the request still succeeds and reports that nobody is logged in.
        assertTrue(repo.blockingRequestUserInfo().indicatesSuccess())
        assertFalse(users.values().last().loginStatus)
    }

    @Test fun logOutTellsTheObserversThatNobodyIsLoggedIn() {
        logIn()
        repo.blockingRequestUserInfo()
        val users = repo.observeUserInfo().test()
        BaseAuthority(ConfigProvider()).logout()
        // Waits until two values are recorded; the last one must be the logged-out user.
        users.awaitCount(2)
        val last = users.values().last()
        assertEquals("" to false, last.user!!.objectId to last.loginStatus)
    }

    @Test fun logInWithAuthorizationCode() {
        val redirect = "reader://auth/login-with-code"
        // The authorize endpoint is called directly with redirects off; the code is the text after
        // "code=" in its Location header and is exchanged with the same redirect URI.
        val location = OkHttpClient.Builder().followRedirects(false).build().newCall(
            Request.Builder().url("http://127.0.0.1:8089/oauth/authorize?redirect_uri=$redirect").build()
        ).execute().use { it.header("Location")!! }
        assertTrue(repo.getTokenByAuthorizationCode(location.substringAfter("code="), redirect).indicatesSuccess())
        assertNotNull(Preferences.getPrenlyToken())
    }

    @Test fun tokenCheckUserJwtAndLogOut() {
        logIn()
        assertTrue(repo.userTokenValid().indicatesSuccess())
        assertEquals(3, repo.getUserDataJwt().blockingFirst().data.split('.').size)
        assertTrue(repo.logout().blockingFirst().data)
        // The server no longer knows the token: 401, and the session ends on the device too.
        assertTrue(repo.userTokenValid().error is HttpError.InvalidAuthTokenError)
        assertNull(Preferences.getPrenlyToken())
    }

    @Test fun titles() {
        val titles = repo.requestTitles(TitlesRequestParams(2)).blockingFirst().data
        assertEquals(listOf("Daily Courier", "Weekend Magazine"), titles.map { it.name })
        // Only the second title is marked as the user's preferred option.
        assertEquals(listOf(false, true), titles.map { it.isUserPreferredOption })
    }

    @Test fun favouritesAddRemoveAndTransfer() {
        logIn()
        // Title 3 is the one offered for transfer before the transfer happens.
        assertEquals(listOf(3), repo.requestTitleTransferList().blockingFirst().data.previousTitleIds)
        assertTrue(repo.addFavorites(2).blockingFirst().indicatesSuccess())
        // Local favourites are checked after a user-info refresh.
        repo.blockingRequestUserInfo()
        assertTrue("2" in localFavorites())
        assertTrue(repo.removeFavorites(2).blockingFirst().indicatesSuccess())
        repo.blockingRequestUserInfo()
        assertFalse("2" in localFavorites())
        // After the transfer, title 3 is not among the resulting favourites and the transfer list
        // is empty.
        assertFalse(3 in repo.transferFavorites().blockingFirst().data.titleIds)
        assertTrue(repo.requestTitleTransferList().blockingFirst().data.previousTitleIds.isEmpty())
    }

    @Test fun archiveSearchPagesThroughHits() {
        val all = repo.searchArchiveItems(listOf("1", "2"), "the", 0, 50, null, null).blockingFirst().data
        // Page 1 with page size 1 holds hit index 1 × 1 = 1 of the full list, which the first call
        // fetched with size 50.
        val second = repo.searchArchiveItems(listOf("1", "2"), "the", 1, 1, null, null).blockingFirst().data
        assertEquals(all.searchResults[1].headline, second.searchResults.single().headline)
        // An empty query is a server error (400) in the result.
        val error = repo.searchArchiveItems(listOf("1"), "", 0, 5, null, null).blockingFirst().error
        assertEquals(400, (error as HttpError.PrenlyHttpError).code)
    }

    @Test fun issueLists() {
        assertEquals("dc-2024-03-05", repo.requestLatestIssues(1, 1).blockingFirst().data.single().identifier.issueId)
        assertEquals(2, repo.requestCarouselIssues(listOf("1"), 7, 0, false).blockingFirst().data.size)
        assertEquals(listOf("dc-2024-03-04"), repo.requestHistoricalIssues(1, listOf(Duration(1)), 5).blockingFirst().data.map { it.id })
        val collection = repo.requestIssueCollection(listOf("1", "2"), 2, 0, null, null).blockingFirst().data
        // totalCount counts all 3 matching issues even though the page of size 2 holds two.
        assertEquals(3 to 2, collection.totalCount to collection.issues.size)
    }

    @Test fun issueWithMetadataAndTemplates() {
        val issue = repo.requestIssue(free, false).data
        // Idling the main looper runs the queued work before the disk copy is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(issue.name, StorageUtils.loadIssueFromDisk(free)!!.name)
        assertEquals(3, repo.requestIssueMetadata(free).blockingFirst().data.articleCount)
        assertEquals(listOf("daily"), repo.requestTemplateInfo(free, listOf("daily"), false).blockingFirst().data.map { it.name })
        // A paid issue needs a log-in with a subscription.
        assertFalse(repo.requestIssue(IssueIdentifier(2, "wm-2024-03-02"), false).indicatesSuccess())
    }

    @Test fun articlesAndArticleAudio() {
        // Articles come back in the order of the requested ids.
        assertEquals(listOf(1, 3), repo.requestArticleWithDocument(free.issueId, listOf(1, 3), false).data.map { it.id })
        assertEquals(1, repo.requestArticle(free.issueId, listOf(2), false).data.size)
        assertTrue(repo.getArticleAudio(free.issueId, 1).blockingFirst().data.url.isNotEmpty())
        // Article 2 of the free issue has no audio, which gives a failed result.
        assertFalse(repo.getArticleAudio(free.issueId, 2).blockingFirst().indicatesSuccess())
    }

    @Test fun podcastsAndEpisodes() {
        assertEquals(listOf("morning-brief", "weekend-talk", "city-archive"), repo.getPodcasts().blockingFirst().data.map { it.slug })
        assertEquals("morning-brief", repo.getPodcast("morning-brief").blockingFirst().data.slug)
        val episodes = repo.getPodcastEpisodes("morning-brief", 3, 1).blockingFirst().data
        assertEquals(3, episodes.size)
        assertEquals(episodes[0].slug, repo.getPodcastEpisode("morning-brief", episodes[0].slug).blockingFirst().data.slug)
        assertTrue(repo.getPodcastEpisodeAudio("weekend-talk", "weekend-talk-1").blockingFirst().data.audioUrl.isNotEmpty())
        // A premium episode needs a log-in.
        assertTrue(repo.getPodcastEpisodeAudio("weekend-talk", "weekend-talk-3").blockingFirst().error is HttpError.AccessDeniedError)
    }

    @Test fun startPageComponentsAndInterstitialAds() {
        // Component ids come from the start page layout of a freshly fetched app configuration.
        val parts = repo.requestAppConfiguration(true).data.startPage!!.layout!!.parts
        val articles = parts.filterIsInstance<se.synenia.domain.model.startpage.StartPagePartArticles>().first()
        assertTrue(repo.getStartPageComponentArticles(articles.id).blockingFirst().data.articles.isNotEmpty())
        val podcast = parts.filterIsInstance<se.synenia.domain.model.startpage.StartPagePartPodcast>().first()
        assertTrue(repo.getStartPagePodcastEpisodes(podcast.id).blockingFirst().data.isNotEmpty())
        assertEquals(listOf("ad-dc-1", "ad-dc-2"), repo.requestInterstitialAds(1).blockingFirst().data.ads.map { it.id })
    }

    @Test fun customStringsAreCached() {
        assertEquals("Today", repo.requestCustomStrings().data["start_page_title"])
        // The fetched strings are then served from RepositoryCacheProvider.
        assertEquals("Today", RepositoryCacheProvider.getCustomStrings()!!["start_page_title"])
    }

    @Test fun shareLinks() {
        assertTrue(repo.shareArticle(free.issueId, 1).data.endsWith("/article/1"))
        assertTrue(repo.shareSpread(100).data.endsWith("/spread/100"))
        // Spread sharing is off for title 2.
        assertFalse(repo.shareSpread(300).indicatesSuccess())
    }

    @Test fun accessCheckAndBundleToken() {
        assertTrue(repo.checkAccess(free.issueId).blockingFirst().indicatesSuccess())
        val paid = IssueIdentifier(1, "dc-2024-03-05")
        assertFalse(repo.checkAccess(paid.issueId).blockingFirst().indicatesSuccess())
        logIn()
        assertTrue(repo.checkAccess(paid.issueId).blockingFirst().indicatesSuccess())
        // Logging in turns the paid issue's access check into a success; the bundle token is 64
        // characters long.
        assertEquals(64, repo.requestBundleToken(paid, "bundle", true).data.length)
    }

    @Test fun titleGroups() {
        assertEquals(listOf("Magazines"), repo.requestTitleGroups(listOf("2")).data.map { it.name })
        // null applies no title filter and returns both groups.
        assertEquals(2, repo.requestTitleGroups(null).data.size)
    }

    @Test fun supportCode() {
        assertEquals(8, repo.requestSupportCode(mapOf("model" to "Robolectric")).data.length)
    }

    @Test fun deviceReport() {
        assertTrue(repo.sendReport("firebase-1").indicatesSuccess())
        // The overload without an id is awaited with blockingAwait and must finish without error.
        repo.sendReport().blockingAwait()
        // The server rejects offline titles it does not know.
        AutomaticDownloadPreferenceStorage().setDownloadOfflineTitles(listOf(99))
        assertFalse(repo.sendReport("firebase-1").indicatesSuccess())
    }

    @Test fun purchaseValidationFindsNoPurchase() {
        val params = PurchaseValidationParams("se.synenia.media.reader", listOf("premium"), "token", null)
        assertFalse(repo.validatePurchase(params).indicatesSuccess())
    }

    @Test fun backgroundRequestsRun() {
        // Both the posted and the immediate request must run within five seconds, counting the
        // latch down from 2.
        val done = CountDownLatch(2)
        repo.postRequest { done.countDown() }
        repo.postImmediateRequest { done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
    }

    @Test fun clearedContextTokenIsFetchedAgain() {
        repo.requestAppConfiguration(true)
        // Titles go through the context-token API, so success after clearing shows that its data
        // is fetched again.
        repo.clearContextTokenData()
        assertTrue(repo.requestTitles(TitlesRequestParams(1)).blockingFirst().indicatesSuccess())
    }

    @Test fun noConnectionGivesServerUnreachable() {
        // Stops the shared backend so requests find no server.
        backend!!.stop()
        try {
            assertTrue(repo.requestTitles(TitlesRequestParams(1)).blockingFirst().error is HttpError.ServerUnreachableError)
            assertFalse(repo.requestSupportCode(emptyMap()).indicatesSuccess())
        } finally {
            // The new backend replaces the stopped one in the companion, so the remaining tests
            // and stopBackend use it; stale context-token data is cleared too.
            backend = Backend.start()
            repo.clearContextTokenData()
        }
    }
}
