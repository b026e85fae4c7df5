package unnamed

/** The user's event data from the backend, sent with every event (name to value). */
typealias GlobalEventData = Map<String, String>

/**
 * Both interfaces declare the same signature, so one getGlobalEventData can implement both.
 */
interface GlobalEventDataProvider {
    fun getGlobalEventData(): GlobalEventData
}

interface TrackingEventDataProvider {
    fun getGlobalEventData(): GlobalEventData
}
