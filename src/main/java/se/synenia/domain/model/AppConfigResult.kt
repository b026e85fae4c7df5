package se.synenia.domain.model

/**
 * The outcome of an app configuration request; fetchedOnline tells whether it came from the server.
 */
sealed class AppConfigResult(val fetchedOnline: Boolean) {
    class Success(val appConfig: AppConfig, val wasForcedFetch: Boolean, fetchedOnline: Boolean) : AppConfigResult(fetchedOnline)

    /**
     * An error never counts as fetched online.
     */
    class Error(val throwable: Throwable, val wasForcedFetch: Boolean) : AppConfigResult(false)
}
