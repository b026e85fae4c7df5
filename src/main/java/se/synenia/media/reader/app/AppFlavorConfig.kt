package se.synenia.media.reader.app

/**
 * The flavour this app is built as. Its OAuth client is a public one (no secret), known to the
 * sign-in server by the id that the app configuration names too.
 */
object AppFlavorConfig : FlavorConfigBase() {
    override val clientId = "reader-app"
    override val clientSecret = ""
}
