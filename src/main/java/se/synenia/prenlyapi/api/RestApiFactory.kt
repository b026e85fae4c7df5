package se.synenia.prenlyapi.api

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.jackson.JacksonConverterFactory
import se.synenia.media.reader.base.ssl.PrenlySSLConfigurationProvider
import se.synenia.prenlyapi.api.model.ContextTokenStorageProvider
import unnamed.CacheTokenManager

/**
 * Builds the REST clients from the configuration: the per-user API at [RestApiConfiguration.apiUrl]
 * carrying the user's token, and the catalogue API, which goes to the context-token API with the
 * context token when the app configuration enables one, else to the same address as the other.
 */
internal object RestApiFactory {

    private val converterFactory = JacksonConverterFactory.create(
        ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    )

    fun createApi(
        configuration: RestApiConfiguration,
        contextTokenStorage: ContextTokenStorageProvider,
        sslConfigurationProvider: PrenlySSLConfigurationProvider,
        appVersion: String
    ): PrenlyRestApiImpl {
        val baseClient = OkHttpClient.Builder().addInterceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("X-Prenly-App-Version", appVersion).build())
        }.build()
        val userClient = baseClient.newBuilder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            configuration.userToken?.let { request.header("Authorization", "Bearer $it") }
            chain.proceed(request.build())
        }.build()
        val restApi = retrofit(configuration.apiUrl, userClient).create(PrenlyRestApi::class.java)
        val contextTokenApiUrl = configuration.contextTokenApiUrl
            ?: return PrenlyRestApiImpl(restApi, retrofit(configuration.apiUrl, userClient).create(ContextTokenAwarePrenlyRestApi::class.java))

        val cacheTokenManager = CacheTokenManager(restApi)
        val contextTokenClient = baseClient.newBuilder().addInterceptor { chain ->
            val request = chain.request().newBuilder()
            cacheTokenManager.contextToken?.let { request.header("X-Prenly-Context-Token", it) }
            chain.proceed(request.build())
        }.build()
        val cachedApi = retrofit(contextTokenApiUrl, contextTokenClient).create(ContextTokenAwarePrenlyRestApi::class.java)
        return PrenlyRestApiImpl(restApi, cachedApi, cacheTokenManager)
    }

    private fun retrofit(baseUrl: String, client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
        .client(client)
        .addConverterFactory(converterFactory)
        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        .build()
}
