package unnamed

/** An analytics reporter: sends named events whose parameters are keyed by dimension ids. */
interface Reporter {
    /**
     * Keys are custom dimension ids; TrackingReporter adds the consent dimensions from 26 on.
     */
    fun trackEvent(name: String, params: Map<Int, String>)
}
