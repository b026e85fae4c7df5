package se.synenia.prenlyapi.api

/**
 * Where the REST clients connect and what they carry: the API address from the app's settings, the
 * context-token API of the app configuration, and the signed-in user's token.
 */
interface RestApiConfiguration {
    /** Base URL of the REST API (and of the JSON-RPC device API beside it). */
    val apiUrl: String

    /** Base URL of the context-token-aware API when the app configuration enables it, else null. */
    val contextTokenApiUrl: String?

    /** The signed-in user's token, read for every request; null when nobody is signed in. */
    val userToken: String?
}
