/*
 * Stores the offline title ids as one comma-joined string under a single key.
 */
package se.synenia.media.reader.automaticdownloadmanager.storage

import android.content.Context
import se.synenia.media.reader.activity.SyneniaReaderApplication

/**
 * Keeps the offline titles in the "AutomaticDownload" SharedPreferences file.
 */
class AutomaticDownloadPreferenceStorage : AutomaticDownloadStorage {
    private val preferences
        get() = SyneniaReaderApplication.context.getSharedPreferences("AutomaticDownload", Context.MODE_PRIVATE)

    /**
     * An unset key gives "", whose split yields [""], which is filtered to an empty list; "3,7"
     * gives [3, 7].
     */
    override fun getOfflineTitles(): List<Int> =
        preferences.getString(OFFLINE_TITLES, "")!!.split(',').filter { it.isNotEmpty() }.map { it.toInt() }

    /**
     * An empty list is written as "", which reads back as empty.
     */
    override fun setDownloadOfflineTitles(titleIds: List<Int>) {
        preferences.edit().putString(OFFLINE_TITLES, titleIds.joinToString(",")).apply()
    }

    private companion object {
        const val OFFLINE_TITLES = "offline_titles"
    }
}
