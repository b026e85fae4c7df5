package se.synenia.media.reader

/** The OAuth redirect paths of this build's flavour, as the redirect handlers compare them. */
object ApplicationVariantConfiguration {
    /**
     * These getters read the flavour configuration on every access. Nothing is cached.
     */
    val authRedirectLoginPathSuffix: String get() = FlavorConfigHolder.getFlavorConfig().authRedirectLoginPathSuffix
    val authRedirectLogoutPathSuffix: String get() = FlavorConfigHolder.getFlavorConfig().authRedirectLogoutPathSuffix
    val authRedirectLogoutErrorPathSuffix: String
        get() = FlavorConfigHolder.getFlavorConfig().authRedirectLogoutErrorPathSuffix
}
