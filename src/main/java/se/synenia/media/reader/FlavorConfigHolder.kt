package se.synenia.media.reader

import se.synenia.media.reader.app.AppFlavorConfig
import unnamed.FlavorConfig

/** Gives the flavour configuration of this build. */
object FlavorConfigHolder {
    @JvmStatic
    fun getFlavorConfig(): FlavorConfig = AppFlavorConfig
}
