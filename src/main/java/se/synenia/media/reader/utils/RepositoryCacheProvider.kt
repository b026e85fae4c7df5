package se.synenia.media.reader.utils

/**
 * In-memory cache of the repository's custom strings for the running process.
 */
object RepositoryCacheProvider {
    /**
     * Volatile so a map set on one thread is seen by readers on others; null until set.
     */
    @Volatile
    private var customStrings: Map<String, String>? = null

    fun getCustomStrings(): Map<String, String>? = customStrings

    fun setCustomStrings(strings: Map<String, String>) {
        customStrings = strings
    }
}
