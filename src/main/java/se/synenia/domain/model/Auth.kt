/*
 * Models the sign-in module the app configuration selects. Each subclass shares the enabled and
 * showLogin flags of Auth, and the OAuth 2 and Spid variants add a nullable Config with their
 * endpoint or client ids.
 */
package se.synenia.domain.model

/** The sign-in module of the app configuration. */
abstract class Auth(val enabled: Boolean, val showLogin: Boolean)

class OAuth2AuthorizationCode(enabled: Boolean, showLogin: Boolean, val config: Config?) : Auth(enabled, showLogin) {
    class Config(val externalLogoutUrl: String?, val oauth2: Oauth2)

    class Oauth2(val authorizationEndpoint: String?, val clientId: String?, val scope: String?)
}

class Spid(enabled: Boolean, showLogin: Boolean, val config: Config?) : Auth(enabled, showLogin) {
    class Config(val apiEnvironment: String?, val oauth2: Oauth2)

    class Oauth2(val publicClientId: String?, val serverClientId: String?)
}

class UserPass(enabled: Boolean, showLogin: Boolean) : Auth(enabled, showLogin)

class NoAuthModule(enabled: Boolean, showLogin: Boolean) : Auth(enabled, showLogin)
