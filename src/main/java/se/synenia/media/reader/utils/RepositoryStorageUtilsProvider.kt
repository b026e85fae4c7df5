/*
 * Implements the repository's UserPreferences on top of several app stores. The app config JSON
 * goes through StorageUtils, while its update time and version code live in the "Cache"
 * SharedPreferences, so both parts must be written and cleared together. Most user settings are
 * delegated to Preferences, offline titles to AutomaticDownloadStorage, and issues to
 * IssueInfoCache plus a deferred disk write.
 */
package se.synenia.media.reader.utils

import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import java.io.FileNotFoundException
import org.joda.time.LocalDate
import se.synenia.domain.model.Issue
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.IssueInfo
import se.synenia.domain.model.User
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.automaticdownloadmanager.storage.AutomaticDownloadPreferenceStorage
import se.synenia.media.reader.automaticdownloadmanager.storage.AutomaticDownloadStorage
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.thread.Dispatch
import unnamed.UserPreferences

object RepositoryStorageUtilsProvider : UserPreferences {

    private const val APPCONFIG_PREF_UPDATED_AT = "AppConfig_UpdatedAt"
    private const val APPCONFIG_PREF_UPDATED_AT_VERSIONCODE = "AppConfig_UpdatedAtVersionCode"

    /**
     * This is opened when the object is first accessed, so SyneniaReaderApplication.context must
     * already be set by then.
     */
    private var preferences: SharedPreferences? =
        SyneniaReaderApplication.context.getSharedPreferences("Cache", MODE_PRIVATE)

    private var automaticDownloadStorage: AutomaticDownloadStorage = AutomaticDownloadPreferenceStorage()

    fun clearDownloadOfflineTitles() {
        automaticDownloadStorage.setDownloadOfflineTitles(emptyList())
    }

    override fun clearStoredAppConfig() {
        StorageUtils.clearAppConfig()
        // Zeroing both markers makes the readers return 0, exactly as if no config had ever been
        // saved.
        preferences!!
            .edit()
            .putLong(APPCONFIG_PREF_UPDATED_AT, 0)
            .putInt(APPCONFIG_PREF_UPDATED_AT_VERSIONCODE, 0)
            .apply()
    }

    /**
     * Returns a new mutable copy, so callers changing it do not touch the stored titles.
     */
    override fun getDownloadOfflineTitles(): MutableSet<Int> {
        return automaticDownloadStorage.getOfflineTitles().toMutableSet()
    }

    override fun getFirebaseInstanceId(): String {
        return Preferences.getFirebaseInstanceId()
    }

    override fun getNotificationsActivatedByUser(): Boolean {
        return Preferences.notificationsActivatedByUser()
    }

    @Throws(FileNotFoundException::class)
    override fun loadIssueFromDisk(issueIdentifier: IssueIdentifier): Issue? {
        return StorageUtils.loadIssueFromDisk(issueIdentifier)
    }

    /**
     * Returns 0 when nothing has been stored or after clearStoredAppConfig.
     */
    override fun readAppConfigStoredMillis(): Long {
        return preferences!!.getLong(APPCONFIG_PREF_UPDATED_AT, 0)
    }

    override fun readStoredAppConfig(): String? {
        return StorageUtils.loadAppConfig()
    }

    override fun readStoredAppConfigVersionCode(): Int {
        return preferences!!.getInt(APPCONFIG_PREF_UPDATED_AT_VERSIONCODE, 0)
    }

    override fun saveAppConfigJson(appConfigurationString: String, updatedAt: Long, currentVersionCode: Int) {
        StorageUtils.saveAppConfig(appConfigurationString)
        // The JSON body is saved before its timestamp and version code. The apply() call updates
        // memory at once and writes to disk in the background.
        preferences
            ?.edit()
            ?.putLong(APPCONFIG_PREF_UPDATED_AT, updatedAt)
            ?.putInt(APPCONFIG_PREF_UPDATED_AT_VERSIONCODE, currentVersionCode)
            ?.apply()
    }

    /**
     * The in-memory IssueInfoCache is updated right away, while the file write is posted through
     * Dispatch.async.main and happens later. The file is keyed by finalInfo.identifier.
     */
    override fun saveIssueToDisk(identifier: IssueIdentifier, responseString: String, finalInfo: IssueInfo) {
        IssueInfoCache.put(finalInfo)
        Dispatch.async.main {
            StorageUtils.saveIssueToDisk(finalInfo.identifier, responseString)
        }
    }

    override fun saveTitleGroupList(responseString: String) {
        StorageUtils.saveTitleGroupList(responseString)
    }

    override fun setGlobalEventData(globalEventData: Map<String, String>) {
        Preferences.setGlobalEventData(globalEventData)
    }

    override fun setNotificationsActivatedByUser(notificationsActivatedByUser: Boolean) {
        Preferences.setNotificationsActivatedByUser(notificationsActivatedByUser)
    }

    override fun setPrenlyToken(token: String) {
        Preferences.setPrenlyToken(token)
    }

    override fun setSharingEnabled(force: Boolean) {
        Preferences.setSharingEnabled(force)
    }

    override fun setUser(user: User) {
        Preferences.setUser(user)
    }

    override fun setUserCheckDate() {
        // Joda's LocalDate.now() takes today's date in the default time zone.
        Preferences.setUserCheckDate(LocalDate.now())
    }

    override fun updateCachedUserInfoVersionCode() {
        Preferences.updateCachedUserInfoVersionCode()
    }

}
