package unnamed

/** The values that tell one build flavour of the app from another. */
interface FlavorConfig {
    val contentUrlOverride: String?
    val privacyPolicyUrlToOverride: String?
    val shouldClearIssues: Boolean
    val showVoiceSelectPage: Boolean
    val isTtsEnabledByDefault: Boolean
    val defaultTtsVoice: String
    val schibstedAccountSDKRedirectURI: String
    val authRedirectScheme: String
    val authRedirectHost: String
    val authRedirectBasePath: String
    val authRedirectLoginPathSuffix: String
    val authRedirectLogoutPathSuffix: String
    val authRedirectLogoutErrorPathSuffix: String
    val clientId: String
    val clientSecret: String
    /**
     * Long, as Android's long version code is.
     */
    val versionCode: Long
    val versionName: String
    val appName: String
    val appVariant: String
    val analyticsReporterConfigurations: List<ReporterInitConfiguration>
    val useCmp: Boolean
    /** Whether the user chooses the one title to read (the start page then asks for it). */
    val supportsUserSelectedTitle: Boolean
}
