package unnamed

/** The consent purposes as the reporters know them. */
enum class ConsentPurpose { Functional, Analytical, Marketing }

/** The consents a reporter sends along: per platform purpose and service, and per purpose. */
class SharedConsentReport(
    val purposeConsentsStatus: Map<String, Boolean>,
    val serviceConsentsStatus: Map<String, Boolean>,
    val consents: Map<ConsentPurpose, Boolean>
)

/** The consent purposes of a Pulse statistics set-up, each with the purpose names it covers. */
class PulseReporterConfiguration(
    val analytics: List<String>,
    val marketing: List<String>,
    val advertisement: List<String>,
    val personalization: List<String>
)
