package unnamed

import se.synenia.domain.model.ContextToken
import se.synenia.media.reader.utils.Preferences
import se.synenia.prenlyapi.api.RestApiConfiguration

/**
 * The REST configuration from the API context and the app configuration's context token; the
 * user's token is read from the preferences for every request.
 */
class ApiContextProvider(private val apiContext: ApiContext, private val contextToken: ContextToken?) : RestApiConfiguration {
    override val apiUrl: String get() = apiContext.apiUrl

    /**
     * Null when there is no context token or it is disabled, so a disabled token's URL is never
     * handed out.
     */
    override val contextTokenApiUrl: String? get() = contextToken?.takeIf { it.enabled }?.apiUrl

    override val userToken: String? get() = Preferences.getPrenlyToken()
}
