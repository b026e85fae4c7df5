package unnamed

import se.synenia.media.reader.FlavorConfigHolder

/**
 * The settings of this app variant (flavour).
 */
class AppSettings {
    /**
     * Read from FlavorConfigHolder on every call; nothing is kept here.
     */
    fun getAppVariantConfig(): FlavorConfig = FlavorConfigHolder.getFlavorConfig()
}
