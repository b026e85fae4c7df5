/*
 * Checks that the app configuration survives both of its mapping paths with the same content.
 * Server JSON from a test resource is bound to the transfer object and run through
 * StartupDataHandler, and the tests then read the copy the repository kept. Stored JSON is read
 * through AppConfigMapper and written back with AppConfigStorageMapper for a round trip. Each
 * positive test runs one block of assertions over both copies, so a field lost on either path
 * fails it. The last two tests fix which malformed inputs throw, and which exception, and that a
 * missing consent platform becomes NoCmp.
 */
package unnamed

import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.node.ObjectNode
import java.text.SimpleDateFormat
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import se.synenia.domain.consentmanagement.Cmp
import se.synenia.domain.consentmanagement.DidomiCmp
import se.synenia.domain.consentmanagement.NoCmp
import se.synenia.domain.consentmanagement.PrenlyCmp
import se.synenia.domain.model.AppConfig
import se.synenia.domain.model.OAuth2AuthorizationCode
import se.synenia.domain.model.Spid
import se.synenia.domain.model.startpage.SortOrderType
import se.synenia.domain.model.startpage.StartPagePartArticles
import se.synenia.domain.model.startpage.StartPagePartBanner
import se.synenia.domain.model.startpage.StartPagePartPodcast
import se.synenia.domain.model.startpage.StartPagePartText
import se.synenia.domain.model.startpage.StartPagePartTitleGroup
import se.synenia.domain.model.startpage.TabPage
import se.synenia.domain.model.startpage.banner.BannerTargetLink
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.prenlyapi.api.model.appconfig.AppConfigurationTO
import se.synenia.storage.model.appconfig.AppConfigurationStorage
import se.synenia.storage.model.appconfig.CmpStorageModel

@RunWith(RobolectricTestRunner::class)
class AppConfigurationMappingTest {
    /**
     * One mapper parses the resource, the transfer object and the storage JSON, so every path here
     * binds with whatever settings JsonMapperFactory gives.
     */
    private val mapper = JsonMapperFactory.mapper()

    /**
     * A fresh tree on each call lets a test remove or overwrite fields without touching the tree
     * another call gets. The cast needs the resource's root to be a JSON object.
     */
    private fun serverJson() = mapper.readTree(javaClass.getResource("/appconfig/app_configuration.json")) as ObjectNode

    /** The server's answer as the app's fetch maps, stores and returns it. */
    private fun fetch(json: ObjectNode): AppConfig {
        val answer = mapper.treeToValue(json, AppConfigurationTO::class.java)
        // The repository from RepositoryFactory must be an ApiRepository or the cast throws. The
        // stored copy that the first test reads back depends on this call having written to that
        // same repository.
        return StartupDataHandler(RepositoryFactory.obtainRepo() as ApiRepository, 0).apply(answer) as AppConfig
    }

    /**
     * Starts from storage JSON rather than server JSON, so the server transfer objects and
     * StartupDataHandler play no part.
     */
    private fun readStored(json: String) =
        AppConfigMapper.toAppConfig(mapper.readValue(json, AppConfigurationStorage::class.java))

    @Test
    fun fetchedAppConfigurationIsStoredAndReadBack() {
        val fetched = fetch(serverJson())
        val stored = RepositoryFactory.obtainRepo().locallyStoredAppConfiguration()!!
        // fetchedOnline is the one field expected to differ: true on the freshly fetched object,
        // false on the one read back from storage.
        assertTrue(fetched.fetchedOnline)
        assertFalse(stored.fetchedOnline)
        // Formatting in UTC keeps the expected day independent of the test machine's default time
        // zone.
        val day = SimpleDateFormat("yyyy-MM-dd").apply { timeZone = TimeZone.getTimeZone("UTC") }
        for (config in listOf(fetched, stored)) {
            assertEquals("Reader", config.appName)
            assertEquals("2020-01-31", day.format(config.archiveDatepickerEarliestDate!!))
            assertEquals("reader", (config.auth as OAuth2AuthorizationCode).config!!.oauth2.clientId)
            val cmp = config.cmp as PrenlyCmp
            assertEquals("v1", cmp.versionHash)
            assertEquals(listOf(Cmp.Feature.MATOMO_ANALYTICS), cmp.featureByPurpose.features[Cmp.Purpose.ANALYTICAL])
            assertEquals(listOf("analytical"), cmp.config.texts.purposes.map { it.id })
            assertEquals(30, cmp.config.fullyRejectedConsentExpiresIn)
            assertEquals("#444444", config.tabBarBackgroundColor)
            // The third tab page must come out as UNKNOWN, in icon as well as in type, so an
            // unrecognised value there must not fail the whole mapping.
            assertEquals(
                listOf(TabPage.TabPageType.START, TabPage.TabPageType.CUSTOM, TabPage.TabPageType.UNKNOWN),
                config.tabPages.map { it.type }
            )
            assertEquals(TabPage.TabPageIcon.UNKNOWN, config.tabPages[2].icon)
            assertEquals(listOf("X-App"), config.tabPages[1].customTabProperties!!.extraHttpHeaders)
            assertEquals("se.reader", config.inAppProducts.single().packageName)
            assertEquals("abc123", config.homeTabChecksum)
            val parts = config.startPage!!.layout!!.parts
            assertEquals(3, parts.size)
            assertEquals(listOf(1, 2), (parts[0] as StartPagePartArticles).params!!.titles)
            val banner = (parts[1] as StartPagePartBanner).params!!
            assertEquals("http://127.0.0.1/offer", (banner.target as BannerTargetLink).data!!.url)
            assertEquals(SortOrderType.PUBLISH_DATE_ASC, (parts[2] as StartPagePartPodcast).params!!.sortOrderType)
            val pulse = config.statistics!!.modules.single().config!!
            assertEquals("pulse-id", pulse.clientId)
            assertEquals(listOf("marketing"), pulse.consentPurposeMapping!!.advertisement)
            assertEquals("http://127.0.0.1/delete", config.settings.accountDeleteUrl)
            assertTrue(AppConfig.RatingSystem.fromRatingType(config.appRating).isAllowingRating())
            assertTrue(config.titlePage!!.enabled)
            assertEquals("http://127.0.0.1/ctx", config.contextToken!!.apiUrl)
        }
    }

    @Test
    fun storedPlatformsAndPartsAreWrittenAndReadBack() {
        // The marketing list holds one feature name that the mapping does not know. The assertion
        // below expects it dropped while the known one is kept.
        val first = readStored(
            """{"auth": {"module": "spid", "config": {"api_environment": "pre", "oauth2": {"server_client_id": "srv"}}},
              "cmp": {"type": "didomi", "feature_by_purpose": {"marketing": ["recurring_rating_request", "unknown"]},
                "config": {"purpose_ids": {"analytical": "cookies"}, "vendor_ids_by_feature": {"matomo_analytics": ["c:1"]}}},
              "start_page": {"top_bar": {}, "layout": {"parts": [{"type": "text", "params": {"separator_color": "#CCC"}},
                {"type": "title_group", "params": {"internal_spacing": 8, "primary_component": {"params": {"limit": 3}},
                  "secondary_component": {}}}]}}}"""
        )
        // Writing `first` to storage JSON and reading it again checks that the storage writer and
        // reader agree on every field asserted below.
        val again = readStored(mapper.writeValueAsString(AppConfigStorageMapper.toStorage(first)))
        for (config in listOf(first, again)) {
            assertEquals("srv", (config.auth as Spid).config!!.oauth2.serverClientId)
            val cmp = config.cmp as DidomiCmp
            assertEquals(listOf(Cmp.Feature.RECURRING_RATING_REQUEST), cmp.featureByPurpose.features[Cmp.Purpose.MARKETING])
            assertEquals(mapOf(Cmp.Purpose.ANALYTICAL to "cookies"), cmp.config.purposeIds)
            assertEquals(mapOf(Cmp.Feature.MATOMO_ANALYTICS to listOf("c:1")), cmp.config.vendorIdsByFeature)
            val parts = config.startPage!!.layout!!.parts
            assertEquals("#CCC", (parts[0] as StartPagePartText).params!!.separatorColor)
            val group = (parts[1] as StartPagePartTitleGroup).params!!
            assertEquals(8, group.internalSpacing)
            // The primary component's params are expected back as a plain map. The empty secondary
            // component must map without error.
            assertEquals(mapOf("limit" to 3), group.primaryComponent!!.params)
        }
    }

    @Test
    fun missingRequiredSectionFailsTheMapping() {
        assertThrows(NullPointerException::class.java) { fetch(serverJson().apply { remove("archive") }) }
        // readStored("{}") succeeds in the last test, so the exception expected here must come
        // from inside this start page, not from absent top-level sections.
        assertThrows(NullPointerException::class.java) { readStored("""{"start_page": {"layout": {"parts": []}}}""") }
    }

    @Test
    fun consentPlatformMustBeKnownButMayBeMissing() {
        val unknownPlatform = serverJson().apply { (get("cmp") as ObjectNode).put("type", "other_platform") }
        assertThrows(JsonMappingException::class.java) { fetch(unknownPlatform) }
        // An anonymous subclass is a CmpStorageModel that the mapper's `when` has no branch for,
        // so it throws NoWhenBranchMatchedException.
        assertThrows(NoWhenBranchMatchedException::class.java) {
            AppConfigMapper.toAppConfig(AppConfigurationStorage(cmp = object : CmpStorageModel() {}))
        }
        // A configuration with no cmp section at all is valid on both paths and yields NoCmp.
        assertTrue(fetch(serverJson().apply { remove("cmp") }).cmp is NoCmp)
        assertTrue(readStored("{}").cmp is NoCmp)
    }
}
