/*
 * Models the sign-in setup as a small class hierarchy. Jackson reads the module key and builds the
 * matching subclass: OAuth2AuthorizationCode, Spid, UserPass or NoAuthModule. All of them share
 * the enabled and show_login flags. The two subclasses with settings each carry their own nested
 * Config and Oauth2 types, which share names but hold different keys.
 */
package se.synenia.prenlyapi.api.model.appconfig

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/** The sign-in module; "module" names its kind. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "module")
@JsonSubTypes(
    JsonSubTypes.Type(OAuth2AuthorizationCode::class, name = "oauth2_authorization_code"),
    JsonSubTypes.Type(Spid::class, name = "spid"),
    JsonSubTypes.Type(UserPass::class, name = "user_pass"),
    JsonSubTypes.Type(NoAuthModule::class, name = "no_auth_module"),
)
/**
 * Lists no default type, so under Jackson's default settings a module name not among the four
 * fails the read. StatisticsModuleTO differs here: it falls back to null.
 */
abstract class Auth {
    @field:JsonProperty("enabled")
    var enabled: Boolean = false
    @field:JsonProperty("show_login")
    var showLogin: Boolean = false
}

class OAuth2AuthorizationCode : Auth() {
    @field:JsonProperty("config")
    var config: Config? = null

    class Config {
        @field:JsonProperty("external_logout_url")
        var externalLogoutUrl: String? = null
        @field:JsonProperty("oauth2")
        var oauth2: Oauth2? = null
    }

    class Oauth2 {
        @field:JsonProperty("authorization_endpoint")
        var authorizationEndpoint: String? = null
        @field:JsonProperty("client_id")
        var clientId: String? = null
        @field:JsonProperty("scope")
        var scope: String? = null
    }
}

class Spid : Auth() {
    @field:JsonProperty("config")
    var config: Config? = null

    class Config {
        @field:JsonProperty("api_environment")
        var apiEnvironment: String? = null
        @field:JsonProperty("oauth2")
        var oauth2: Oauth2? = null
    }

    class Oauth2 {
        @field:JsonProperty("public_client_id")
        var publicClientId: String? = null
        @field:JsonProperty("server_client_id")
        var serverClientId: String? = null
    }
}

/**
 * Adds no fields; the module name alone selects it, as with NoAuthModule.
 */
class UserPass : Auth()

class NoAuthModule : Auth()
