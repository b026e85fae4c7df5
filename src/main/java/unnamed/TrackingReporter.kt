package unnamed

import android.content.Context
import org.matomo.sdk.Tracker

/** A reporter whose user may or may not be tracked as a person (user id sent). */
abstract class MatomoReporter {
    var userTrackingAllowed: Boolean = false
}

/**
 * Reports events to a Matomo site: the event name as its action, each parameter as the custom
 * dimension of its id, with the global event data and the consents of the user.
 */
class TrackingReporter(siteId: Int, context: Context, url: String) : MatomoReporter(), Reporter {
    val tracker = Tracker(url, siteId, context.packageName)
    var eventDataProvider: TrackingEventDataProvider? = null
    var consentReport: SharedConsentReport? = null

    override fun trackEvent(name: String, params: Map<Int, String>) {
        // Copied so that the caller's map is left unchanged.
        val dimensions = params.toMutableMap()
        val globalData = eventDataProvider?.getGlobalEventData().orEmpty()
        // One dimension per purpose by ordinal: ordinal 0 goes to 26 and ordinal 2 to 28. A
        // consent overwrites an event parameter with the same id.
        consentReport?.consents?.forEach { (purpose, given) -> dimensions[CONSENT_DIMENSION_BASE + purpose.ordinal] = if (given) "1" else "0" }
        // user_id is sent only while userTrackingAllowed is set; the global data is still sent as
        // variables.
        tracker.trackEvent(
            category = "app",
            action = name,
            dimensions = dimensions,
            userId = globalData["user_id"].takeIf { userTrackingAllowed },
            variables = globalData
        )
    }

    private companion object {
        /** The consent dimensions follow the event parameters (1 to 25). */
        const val CONSENT_DIMENSION_BASE = 26
    }
}
