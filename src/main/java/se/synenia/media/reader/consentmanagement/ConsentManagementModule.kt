package se.synenia.media.reader.consentmanagement

/** A consent management platform, run by [ConsentManagementModuleHolder]. */
interface ConsentManagementModule {
    /** What changed: the configured platform, or the consents the user gave. */
    enum class CmpModuleStatus { CONFIGURED, CONSENTS_CHANGED }
}
