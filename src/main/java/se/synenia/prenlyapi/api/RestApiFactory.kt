/*
 * Wires OkHttp and Retrofit into the two REST interfaces. A base client adds the app-version
 * header to every request and, when pinned certificate data exists, its own trust check. The user
 * client and the context-token client are copies of it, each with one more header. The catalogue
 * interface goes to the context-token address with that header when one is configured, and
 * otherwise to the ordinary address through the user client. Both Retrofit instances share one
 * converter.
 */
package se.synenia.prenlyapi.api

import android.net.http.SslCertificate
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import se.synenia.media.reader.base.ssl.PrenlySSLConfigurationProvider
import se.synenia.media.reader.base.ssl.PrenlySSLData
import se.synenia.prenlyapi.api.model.ContextTokenStorageProvider
import unnamed.CacheTokenManager

/**
 * Builds the REST clients from the configuration: the per-user API at [RestApiConfiguration.apiUrl]
 * carrying the user's token, and the catalogue API, which goes to the context-token API with the
 * context token when the app configuration enables one, else to the same address as the other.
 */
internal object RestApiFactory {

    /**
     * Unknown JSON keys are skipped instead of failing the parse, for every response type of both
     * interfaces.
     */
    private val converterFactory = JacksonConverterFactory.create(
        ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    )

    fun createApi(
        configuration: RestApiConfiguration,
        contextTokenStorage: ContextTokenStorageProvider,
        sslConfigurationProvider: PrenlySSLConfigurationProvider,
        appVersion: String
    ): PrenlyRestApiImpl {
        val baseBuilder = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("X-Prenly-App-Version", appVersion).build())
        }
        // This must happen before build(), because the clients derived below copy the base
        // client's SSL settings.
        sslConfigurationProvider.sslData?.let { trustPinnedCertificates(baseBuilder, it) }
        val baseClient = baseBuilder.build()
        val userClient = baseClient.newBuilder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            // The token is read on each request, so signing in or out takes effect without
            // rebuilding the client; with no token, the request goes out without Authorization.
            configuration.userToken?.let { request.header("Authorization", "Bearer $it") }
            chain.proceed(request.build())
        }.build()
        val restApi = retrofit(configuration.apiUrl, userClient).create(PrenlyRestApi::class.java)
        val contextTokenApiUrl = configuration.contextTokenApiUrl
            ?: return PrenlyRestApiImpl(restApi, retrofit(configuration.apiUrl, userClient).create(ContextTokenAwarePrenlyRestApi::class.java))

        val cacheTokenManager = CacheTokenManager(restApi)
        // Built from the base client, not the user client, so requests here carry the context
        // token but no user token; while CacheTokenManager has no token, the header is left off.
        val contextTokenClient = baseClient.newBuilder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            cacheTokenManager.contextToken?.let { request.header("X-Prenly-Context-Token", it) }
            chain.proceed(request.build())
        }.build()
        val cachedApi = retrofit(contextTokenApiUrl, contextTokenClient).create(ContextTokenAwarePrenlyRestApi::class.java)
        return PrenlyRestApiImpl(restApi, cachedApi, cacheTokenManager)
    }

    /** A server certificate the system does not trust passes when it is one of the pinned ones. */
    private fun trustPinnedCertificates(builder: OkHttpClient.Builder, sslData: PrenlySSLData) {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(null as KeyStore?) }
        val system = factory.trustManagers.filterIsInstance<X509TrustManager>().first()
        val trustManager = object : X509TrustManager by system {
            // The system trust check runs first; only a rejection falls back to the pinned data,
            // which sees just the leaf certificate chain[0], and a mismatch rethrows the system's
            // error.
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                try {
                    system.checkServerTrusted(chain, authType)
                } catch (e: CertificateException) {
                    if (!sslData.validateSslCertificateChain(SslCertificate(chain[0]))) throw e
                }
            }
        }
        val context = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }
        builder.sslSocketFactory(context.socketFactory, trustManager)
    }

    /**
     * Retrofit rejects a base URL whose path lacks a trailing slash, so one is added: a base
     * ending in /api becomes /api/.
     */
    private fun retrofit(baseUrl: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
        .client(client)
        .addConverterFactory(converterFactory)
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .build()
}
