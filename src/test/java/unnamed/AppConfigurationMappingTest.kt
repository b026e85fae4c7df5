package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import se.synenia.domain.consentmanagement.Cmp
import se.synenia.domain.consentmanagement.DidomiCmp
import se.synenia.domain.consentmanagement.NoCmp
import se.synenia.domain.model.Spid
import se.synenia.domain.model.startpage.StartPagePartText
import se.synenia.domain.model.startpage.StartPagePartTitleGroup
import se.synenia.domain.model.startpage.TabPage
import se.synenia.prenlyapi.api.model.appconfig.AppConfigurationTO
import se.synenia.prenlyapi.api.model.appconfig.OAuth2AuthorizationCode
import se.synenia.prenlyapi.api.model.appconfig.PrenlyCmp
import se.synenia.prenlyapi.api.model.appconfig.PulseStatisticsModule
import se.synenia.prenlyapi.api.model.startpage.StartPagePartArticles
import se.synenia.prenlyapi.api.model.startpage.StartPagePartBanner
import se.synenia.prenlyapi.api.model.startpage.StartPagePartPodcast
import se.synenia.prenlyapi.api.model.startpage.banner.BannerTargetLink
import se.synenia.storage.model.appconfig.AppConfigurationStorage
import se.synenia.storage.model.appconfig.CmpStorageModel

class AppConfigurationMappingTest {
    private val stored = """{"app_name": "Reader", "auth": {"module": "spid", "enabled": true,
        "config": {"api_environment": "pre", "oauth2": {"public_client_id": "pub", "server_client_id": "srv"}}},
      "cmp": {"type": "didomi", "version_hash": "v2", "feature_by_purpose": {"marketing": ["recurring_rating_request", "unknown"]},
        "config": {"api_key": "key", "purpose_ids": {"analytical": "cookies"}, "vendor_ids_by_feature": {"matomo_analytics": ["c:matomo"]}}},
      "tab_pages": [{"name": "Home", "type": "START", "icon": "HOUSE"}],
      "start_page": {"top_bar": {"text_color": "#FFFFFF"}, "layout": {"type": "list", "parts": [
        {"type": "text", "params": {"header": "Hello", "separator_color": "#CCCCCC"}},
        {"type": "title_group", "id": 4, "params": {"internal_spacing": 8, "primary_component": {"name": "latest", "params": {"limit": 3}},
          "secondary_component": {"name": "carousel", "params": {}}}},
        {"type": "some_future_part"}]}},
      "statistics": {"modules": [{"module": "pulse", "config": {"client_id": "pulse-id"}}]},
      "context_token": {"enabled": true, "api_url": "http://127.0.0.1/ctx"}}"""

    private fun read(json: String) =
        AppConfigMapper.toAppConfig(JsonMapperFactory.mapper().readValue(json, AppConfigurationStorage::class.java))

    @Test
    fun serverAppConfigurationParsesIntoApiObjects() {
        val config = JsonMapperFactory.mapper()
            .readValue(javaClass.getResource("/appconfig/app_configuration.json"), AppConfigurationTO::class.java)
        assertEquals("reader", (config.auth as OAuth2AuthorizationCode).config!!.oauth2!!.clientId)
        assertEquals("analytical", (config.cmp as PrenlyCmp).config!!.texts!!.purposes.single().id)
        val parts = config.startPage!!.definition!!.layout!!.parts
        assertTrue(parts[0] is StartPagePartArticles && parts[2] is StartPagePartPodcast)
        assertEquals("http://127.0.0.1/offer", ((parts[1] as StartPagePartBanner).params!!.target as BannerTargetLink).data!!.url)
        assertNull(parts[3])
        assertEquals(listOf("START", "CUSTOM", "UNKNOWN"), config.tabPages!!.map { it.type!!.name })
        assertEquals("UNKNOWN", config.tabPages!![2].icon!!.name)
        assertTrue(config.statistics!!.modules[0] is PulseStatisticsModule)
        assertNull(config.statistics!!.modules[1])
    }

    @Test
    fun storedAppConfigurationIsWrittenAndReadBack() {
        val first = read(stored)
        val again = read(JsonMapperFactory.create(true).writeValueAsString(AppConfigStorageMapper.toStorage(first)))
        for (config in listOf(first, again)) {
            assertEquals("srv", (config.auth as Spid).config!!.oauth2.serverClientId)
            val cmp = config.cmp as DidomiCmp
            assertEquals(listOf(Cmp.Feature.RECURRING_RATING_REQUEST), cmp.featureByPurpose.features[Cmp.Purpose.MARKETING])
            assertEquals(mapOf(Cmp.Purpose.ANALYTICAL to "cookies"), cmp.config.purposeIds)
            assertEquals(mapOf(Cmp.Feature.MATOMO_ANALYTICS to listOf("c:matomo")), cmp.config.vendorIdsByFeature)
            assertEquals(TabPage.TabPageIcon.HOUSE, config.tabPages.single().icon)
            val parts = config.startPage!!.layout!!.parts
            assertEquals(2, parts.size)
            assertEquals("#CCCCCC", (parts[0] as StartPagePartText).params!!.separatorColor)
            val group = (parts[1] as StartPagePartTitleGroup).params!!
            assertEquals(8, group.internalSpacing)
            assertEquals(mapOf("limit" to 3), group.primaryComponent!!.params)
            assertEquals("pulse-id", config.statistics!!.modules.single().config!!.clientId)
            assertEquals("http://127.0.0.1/ctx", config.contextToken!!.apiUrl)
            assertEquals(false, config.fetchedOnline)
        }
    }

    @Test
    fun missingRequiredSectionFailsTheMapping() {
        assertThrows(NullPointerException::class.java) { read("""{"start_page": {"layout": {"parts": []}}}""") }
    }

    @Test
    fun consentPlatformMustBeKnownButMayBeMissing() {
        assertThrows(NoWhenBranchMatchedException::class.java) {
            AppConfigMapper.toAppConfig(AppConfigurationStorage(cmp = object : CmpStorageModel() {}))
        }
        assertTrue(read("{}").cmp is NoCmp)
    }
}
