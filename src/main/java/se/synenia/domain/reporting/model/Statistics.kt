/*
 * Holds the statistics configuration as a list of Pulse modules. Each module's optional config
 * gives a client id, a subscription name, and lists of strings mapped to four consent purposes.
 */
package se.synenia.domain.reporting.model

class Statistics(val modules: List<PulseStatisticsModule>)

/** The configuration of the Pulse statistics reporter. */
class PulseStatisticsModule(val config: Config?) {
    class Config(val clientId: String?, val subscriptionName: String?, val consentPurposeMapping: ConsentPurposeMapping?)

    class ConsentPurposeMapping(
        val analytics: List<String>,
        val marketing: List<String>,
        val advertisement: List<String>,
        val personalization: List<String>,
    )
}
