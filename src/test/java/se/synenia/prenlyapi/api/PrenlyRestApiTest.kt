/*
 * Calls the Retrofit API built by RestApiFactory against a Backend started for each test, through
 * one configuration whose userToken and contextTokenApiUrl the tests change. Setting userToken
 * takes effect on an api that was already built, while the context-token URL is set before api()
 * is called again. The purchase check goes through RpcClient instead, using the same
 * configuration.
 */
package se.synenia.prenlyapi.api

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException
import se.synenia.media.reader.base.ssl.PrenlySSLConfigurationProvider
import se.synenia.prenlyapi.api.model.ContextTokenStorageProvider
import standin.Backend
import unnamed.DeviceApi
import unnamed.PurchaseApiError
import unnamed.RpcClient
import unnamed.RpcRequest

@RunWith(RobolectricTestRunner::class)
class PrenlyRestApiTest {

    private val backend = Backend.start(0)

    private val configuration = object : RestApiConfiguration {
        override val apiUrl = backend.url
        override var contextTokenApiUrl: String? = null
        override var userToken: String? = null
    }

    private fun api() = RestApiFactory.createApi(configuration, object : ContextTokenStorageProvider {}, PrenlySSLConfigurationProvider(), "1.0")

    @After
    fun stopBackend() = backend.stop()

    /**
     * Expects the call to fail with an HttpException and returns its status; success or any other
     * failure throws here instead.
     */
    private fun httpCode(call: () -> Any) = (runCatching(call).exceptionOrNull() as HttpException).code()

    @Test
    fun logInCarriesTheTokenUntilLogOut() {
        val api = api()
        assertEquals(403, httpCode { api.authenticateUsername("reader@example.com", "wrong", false).blockingFirst() })
        val token = api.authenticateUsername("reader@example.com", "secret", true).blockingFirst().prenlyUserToken
        // The returned token is not used until it is set in the configuration, so the user details
        // still show no login.
        assertFalse(api.getUserDetails().blockingFirst().isLoggedIn)

        configuration.userToken = token
        api.addFavorites(2).blockingFirst()
        // The added title 2 is appended after the existing 1 and 3.
        assertEquals(listOf(1, 3, 2), api.getUserDetails().blockingFirst().favoritesTO.titleIds)

        api.logout().blockingFirst()
        // After logout the server rejects the old token with 401.
        assertEquals(401, httpCode { api.authenticateToken().blockingFirst() })
    }

    @Test
    fun catalogueGoesThroughTheContextTokenApi() {
        // The context-token API URL is first read from the app configuration.
        configuration.contextTokenApiUrl = api().appConfiguration().blockingFirst().contextToken!!.apiUrl
        val api = api()
        assertEquals(listOf(false, true), api.requestTitles(2).blockingFirst().titles.map { it.isUserPreferredOption })
        // Episodes come back newest first by their slug numbering.
        assertEquals(listOf("morning-brief-4", "morning-brief-3", "morning-brief-2"),
            api.requestPodcastEpisodes("morning-brief", 3, 3).blockingFirst().map { it.slug })
    }

    @Test
    fun purchaseValidationFindsNoPurchase() {
        val params = mapOf("package_name" to "se.synenia.media.reader", "product_name" to "weekend_issue", "payload" to "token")
        val result = DeviceApi(RpcClient(configuration)).client.call(RpcRequest(params, "Device.purchase", 0), false)
        assertEquals("purchase_not_found", (result.error as PurchaseApiError).reason)
    }
}
