package se.synenia.media.reader.utils

import se.synenia.media.reader.FlavorConfigHolder

/**
 * The app's version as the flavour configuration gives it.
 */
object RepositoryPackageInfoProvider {
    fun appVersionCode(): Int = FlavorConfigHolder.getFlavorConfig().versionCode.toInt()

    /**
     * Read from the flavour configuration on each call, not from the installed package.
     */
    fun appVersionName(): String = FlavorConfigHolder.getFlavorConfig().versionName
}
