package se.synenia.media.reader.automaticdownloadmanager.storage

/**
 * The titles whose new issues are downloaded for offline reading.
 */
interface AutomaticDownloadStorage {
    fun getOfflineTitles(): List<Int>

    /**
     * Replaces the whole list. An empty list turns automatic download off for every title.
     */
    fun setDownloadOfflineTitles(titleIds: List<Int>)
}
