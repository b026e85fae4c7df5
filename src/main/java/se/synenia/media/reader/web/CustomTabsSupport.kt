package se.synenia.media.reader.web

/**
 * The result of [getCustomTabsSupport].
 *
 * @property supportingPackage The preferred installed package that provides a Custom Tabs
 *   service, or `null` when no such package is found.
 * @property browserPackage The first enabled package that handles `https` view intents,
 *   or `null` when there is none.
 */
data class CustomTabsSupport(
    val supportingPackage: String?,
    val browserPackage: String?,
)
