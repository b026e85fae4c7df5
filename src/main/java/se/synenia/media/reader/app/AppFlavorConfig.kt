package se.synenia.media.reader.app

/** The flavour this app is built as; its OAuth client is the one the sign-in server knows it by. */
object AppFlavorConfig : FlavorConfigBase() {
    override val clientId = "lakeside_gazette_android"
    override val clientSecret = "lakeside_gazette_android_secret"
}
