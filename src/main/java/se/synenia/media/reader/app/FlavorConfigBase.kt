/*
 * Supplies shared defaults for the FlavorConfig contract, so a concrete flavor only has to give
 * its client credentials and override whatever differs. Every other member here is a fixed
 * constant or an empty value.
 */
package se.synenia.media.reader.app

import unnamed.DefaultAnalyticsReporterConfiguration
import unnamed.FlavorConfig
import unnamed.ReporterInitConfiguration
import unnamed.SourcepointActionHandler

abstract class FlavorConfigBase : FlavorConfig {
    override val contentUrlOverride: String? = null
    override val privacyPolicyUrlToOverride: String? = null
    override val shouldClearIssues = false
    override val showVoiceSelectPage = false
    override val isTtsEnabledByDefault = true
    override val defaultTtsVoice = "default"
    override val schibstedAccountSDKRedirectURI: String = ""
    /**
     * Not part of FlavorConfig, so it can only be reached through this base type; it defaults to
     * the NONE handler.
     */
    val sourcepointActionHandler: SourcepointActionHandler = SourcepointActionHandler.NONE

    /**
     * The auth redirect is split into a scheme, a host, a base path and three path suffixes, and
     * each can be overridden on its own.
     */
    override val authRedirectScheme: String = "com.acme.lakeside.lg"
    override val authRedirectHost: String = "auth"
    override val authRedirectBasePath: String = "/oauth2-authorization-code"
    override val authRedirectLoginPathSuffix: String = "login-with-code"
    override val authRedirectLogoutPathSuffix: String = "logout"
    override val authRedirectLogoutErrorPathSuffix: String = "logout-error"

    /**
     * These are left abstract, so each concrete flavor must supply its own values; there is no
     * default.
     */
    abstract override val clientId: String
    abstract override val clientSecret: String

    override val versionCode = 2022021591L
    override val versionName = "12.1.0"
    override val appName = "lakeside_gazette"
    override val appVariant = "standardAuthAcmePushProviderAcmeCmpSystemvoiceMatomoReporting"

    override val analyticsReporterConfigurations: List<ReporterInitConfiguration> = listOf(
        DefaultAnalyticsReporterConfiguration()
    )
    override val useCmp = true
    override val supportsUserSelectedTitle = false
}
