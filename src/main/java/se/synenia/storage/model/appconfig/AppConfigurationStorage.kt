/*
 * Holds an app's configuration as Jackson reads it from JSON: snake_case keys map to the mutable
 * properties, and keys with no matching property are skipped. A missing key leaves its default,
 * which is null, false, an empty list or a Settings built from null. The archive datepicker date
 * is read from a "yyyy-MM-dd" string. Callers read the raw fields directly, or use the helper
 * methods that turn the appRating string into a RatingSystem and check products and the context
 * token. Equality is custom and looks at only some of the fields.
 */
package se.synenia.storage.model.appconfig

import com.fasterxml.jackson.annotation.JsonFormat
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

/**
 * App configuration.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class AppConfigurationStorage(
    @field:JsonProperty("app_name")
    var appName : String? = null,
    @field:JsonProperty("archive_datepicker_earliest_date")
    @field:JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
    var archiveDatepickerEarliestDate : Date? = null,
    @field:JsonProperty("auth")
    var auth: Auth? = null,
    @field:JsonProperty("cmp")
    var cmp: CmpStorageModel? = null,
    @field:JsonProperty("favorites")
    var favorites: Favorites? = null,
    @field:JsonProperty("app_has_issue_search")
    var isAppHasIssueSearch: Boolean = false,
    @field:JsonProperty("start_page_archive")
    var startPageArchive: String? = null,
    @field:JsonProperty("sharing_enabled")
    var isSharingEnabled: Boolean = false,
    @field:JsonProperty("top_bar_background_color")
    var topBarBackgroundColor: String? = null,
    @field:JsonProperty("top_bar_text_color")
    var topBarTextColor: String? = null,
    @field:JsonProperty("tab_bar_selected_text_color")
    var tabBarSelectedTextColor: String? = null,
    @field:JsonProperty("tab_bar_background_color")
    var tabBarBackgroundColor: String? = null,
    @field:JsonProperty("tab_pages")
    var tabPages : List<TabPage> = mutableListOf(),
    @field:JsonProperty("in_app_products")
    var inAppProducts: List<InAppProducts> = mutableListOf(),
    @field:JsonProperty("title_ids_with_ads")
    var titlesWithAds: List<Int> = mutableListOf(),
    @field:JsonProperty("start_page")
    var startPage: StartPageData? = null,
    @field:JsonProperty("statistics")
    var statistics: Statistics? = null,
    @field:JsonProperty("media_host")
    var mediaHost: String? = null,
    @field:JsonProperty("settings")
    var settings: Settings = Settings(null),
    @field:JsonProperty("archive_title_single_select")
    var archiveTitleSingleSelect : Boolean = false,
    @field:JsonProperty("app_rating")
    var appRating: String? = null,
    @field:JsonProperty("title_page")
    var titlePage: TitlePage? = null,
    @field:JsonProperty("collective_work_mode")
    var collectiveWorkMode: String? = null,
    @field:JsonProperty("context_token")
    var contextToken: ContextToken? = null
) {
    // The two rating modes that getAppRatingSystem can return; any unknown text falls back to
    // NEVER.
    enum class RatingSystem {
        NEVER,
        FREQUENT_PUBLICATIONS;

        companion object {
            /**
             * Matching ignores case, so "frequent_publications" and "FREQUENT_PUBLICATIONS" both
             * give FREQUENT_PUBLICATIONS. A null type skips lowercase() and, like any other text
             * such as "never" or "", gives NEVER.
             */
            fun fromRatingType(type: String?): RatingSystem {
                return when (type?.lowercase()) {
                    "frequent_publications" -> {
                        FREQUENT_PUBLICATIONS
                    }
                    else -> {
                        NEVER
                    }
                }
            }
        }
    }

    // Computed on each call from the current appRating, so setting appRating changes the result.
    fun getAppRatingSystem() = RatingSystem.fromRatingType(appRating)

    // Replaces the data-class equality and compares only thirteen properties. Date, cmp,
    // favorites, top bar text colour, tab bar background colour, titlesWithAds, startPage,
    // statistics, settings, titlePage and collectiveWorkMode do not affect the result.
    override fun equals(other: Any?): Boolean {
        // A null argument also fails the type check and gives false.
        if (other !is AppConfigurationStorage) {
            return false
        }
        if (appName != other.appName) {
            return false
        }
        if (auth != other.auth) {
            return false
        }
        if (startPageArchive != other.startPageArchive) {
            return false
        }
        if (isSharingEnabled != other.isSharingEnabled) {
            return false
        }
        if (topBarBackgroundColor != other.topBarBackgroundColor) {
            return false
        }
        if (tabBarSelectedTextColor != other.tabBarSelectedTextColor) {
            return false
        }
        // List equality is element by element and in order, so the same pages in a different order
        // are not equal.
        if (tabPages != other.tabPages) {
            return false
        }
        if (inAppProducts != other.inAppProducts) {
            return false
        }
        if (appRating != other.appRating) {
            return false
        }
        if (mediaHost != other.mediaHost) {
            return false
        }
        if (contextToken != other.contextToken) {
            return false
        }
        if (isAppHasIssueSearch != other.isAppHasIssueSearch) {
            return false
        }
        if (archiveTitleSingleSelect != other.archiveTitleSingleSelect) {
            return false
        }
        return true
    }

    // Hashes only appName and startPageArchive, which equals also compares, so equal objects share
    // a hash. A null field counts as 0, so with both fields null the result is 31 * 0 + 0 = 0.
    override fun hashCode(): Int {
        var result = appName?.hashCode() ?: 0
        result = 31 * result + (startPageArchive?.hashCode() ?: 0)
        return result
    }

    /**
     * Checks if there is any in app products connected to this app.
     *
     * Returns true if applicable in-app purchases are connected to this app.
     */
    fun hasProducts() = inAppProducts.isNotEmpty()

    /**
     * Get whether use context token is enabled or not.
     *
     * @return true if context token is enabled for this app.
     */
    fun useContextToken() = contextToken?.isEnabled() ?: false
}
