/*
 * Wraps a private SharedPreferences file with typed getters and setters for settings and user
 * state: tokens, favourites, the chosen title and first-start tracking. Every write uses apply, so
 * later reads see it at once while the disk write happens in the background. Event data and the
 * user are stored as JSON strings through the JsonMapperFactory mapper, and favourites as
 * comma-joined ids. The two colour getters read the repository's stored app configuration instead
 * of this file.
 */
package se.synenia.media.reader.utils

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import org.joda.time.LocalDate
import se.synenia.domain.model.User
import se.synenia.media.reader.activity.SyneniaReaderApplication
import unnamed.JsonMapperFactory

/**
 * The app's settings and user state, kept in the "Preferences" SharedPreferences file.
 */
object Preferences {
    private const val FIREBASE_INSTANCE_ID = "firebase_instance_id"
    private const val NOTIFICATIONS_ACTIVATED = "notifications_activated_by_user"
    private const val GLOBAL_EVENT_DATA = "global_event_data"
    private const val PRENLY_TOKEN = "prenly_token"
    private const val SHARING_ENABLED = "sharing_enabled"
    private const val USER = "user"
    private const val USER_CHECK_DATE = "user_check_date"
    private const val USER_INFO_VERSION_CODE = "user_info_version_code"
    /**
     * Public so code outside this object can use the key; FAVORITE_TITLES and USER_TITLE_ID are
     * the only public keys.
     */
    const val FAVORITE_TITLES = "favorite_titles"
    private const val SHOW_TRANSFER_FAVORITES = "show_transfer_favorites"
    private const val APP_STARTED_BEFORE = "app_started_before"
    const val USER_TITLE_ID = "user_title_id"

    /**
     * Looked up on every access instead of being held; getSharedPreferences returns the same
     * instance for the same name within a process.
     */
    private val preferences: SharedPreferences
        get() = SyneniaReaderApplication.context.getSharedPreferences("Preferences", Context.MODE_PRIVATE)

    @JvmName("sharedPreferences") // the private property's getter has the plain name
    fun getPreferences(): SharedPreferences = preferences

    /**
     * The non-null default means getString cannot return null here, so the !! does not throw.
     */
    fun getFirebaseInstanceId(): String = preferences.getString(FIREBASE_INSTANCE_ID, "")!!

    fun setFirebaseInstanceId(id: String) = preferences.edit().putString(FIREBASE_INSTANCE_ID, id).apply()

    fun notificationsActivatedByUser(): Boolean = preferences.getBoolean(NOTIFICATIONS_ACTIVATED, false)

    fun setNotificationsActivatedByUser(activated: Boolean) =
        preferences.edit().putBoolean(NOTIFICATIONS_ACTIVATED, activated).apply()

    fun getGlobalEventData(): Map<String, String> =
        preferences.getString(GLOBAL_EVENT_DATA, null)?.let {
            // Keys and values are turned into strings with templates, so a stored number such as 5
            // reads back as "5".
            JsonMapperFactory.mapper().readValue(it, Map::class.java).entries.associate { (k, v) -> "$k" to "$v" }
        } ?: emptyMap()

    fun setGlobalEventData(globalEventData: Map<String, String>) =
        preferences.edit().putString(GLOBAL_EVENT_DATA, JsonMapperFactory.mapper().writeValueAsString(globalEventData)).apply()

    fun getPrenlyToken(): String? = preferences.getString(PRENLY_TOKEN, null)

    /**
     * Passing null removes the key; getPrenlyToken then returns null and UserManager treats the
     * user as signed out.
     */
    fun setPrenlyToken(token: String?) = preferences.edit().putString(PRENLY_TOKEN, token).apply()

    fun setSharingEnabled(enabled: Boolean) = preferences.edit().putBoolean(SHARING_ENABLED, enabled).apply()

    fun setUser(user: User) = preferences.edit().putString(USER, JsonMapperFactory.mapper().writeValueAsString(user)).apply()

    fun getUserCheckDate(): LocalDate =
        preferences.getString(USER_CHECK_DATE, null)?.let { LocalDate.parse(it) } ?: LocalDate(0)

    /**
     * Stored as yyyy-MM-dd via toString, the form LocalDate.parse reads back.
     */
    fun setUserCheckDate(date: LocalDate) = preferences.edit().putString(USER_CHECK_DATE, date.toString()).apply()

    fun getCachedUserInfoVersionCode(): Int = preferences.getInt(USER_INFO_VERSION_CODE, 0)

    /**
     * Stores the current app version code; getCachedUserInfoVersionCode returns 0 until this is
     * first called.
     */
    fun updateCachedUserInfoVersionCode() =
        preferences.edit().putInt(USER_INFO_VERSION_CODE, RepositoryPackageInfoProvider.appVersionCode()).apply()

    fun setFavoriteTitles(titleIds: List<Int>) =
        preferences.edit().putString(FAVORITE_TITLES, titleIds.joinToString(",")).apply()

    /**
     * The inverse of setFavoriteTitles: "3,7" gives [3, 7]. A missing value splits to one blank
     * piece that toIntOrNull drops, giving an empty list, and any non-numeric piece is skipped the
     * same way.
     */
    fun getFavoriteTitles(): List<Int> =
        preferences.getString(FAVORITE_TITLES, "")!!.split(',').mapNotNull { it.toIntOrNull() }

    fun setShowTransferFavorites(show: Boolean) = preferences.edit().putBoolean(SHOW_TRANSFER_FAVORITES, show).apply()

    /** True from the second call on: the first call records that the app has started. */
    fun hasAppStartedBefore(): Boolean {
        val startedBefore = preferences.getBoolean(APP_STARTED_BEFORE, false)
        // Written only while the flag is false, so the edit happens once; because apply updates
        // memory at once, a second call in the same process already sees true.
        if (!startedBefore) preferences.edit().putBoolean(APP_STARTED_BEFORE, true).apply()
        return startedBefore
    }

    /** The title the user chose to read; 0 when none is chosen. */
    fun getUserTitleId(): Int = preferences.getInt(USER_TITLE_ID, 0)

    fun setUserTitleId(titleId: Int) = preferences.edit().putInt(USER_TITLE_ID, titleId).apply()

    /** The top bar's colours of the stored app configuration; white with black text when it has none. */
    fun getTopbarColor(): Int =
        ColorUtils.parseColor(RepositoryFactory.obtainRepo().locallyStoredAppConfiguration()?.topBarBackgroundColor, Color.WHITE)

    /**
     * Same lookup as getTopbarColor, falling back to black.
     */
    fun getTopbarTextColor(): Int =
        ColorUtils.parseColor(RepositoryFactory.obtainRepo().locallyStoredAppConfiguration()?.topBarTextColor, Color.BLACK)
}
