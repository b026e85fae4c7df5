/*
 * Forms the root of the app configuration JSON. Through an annotation on its backing field, each
 * property binds one snake_case key either to a section type such as StartPage, Theme, Auth or
 * Statistics, or to a plain value. Absent keys leave objects and lists null and booleans false.
 * Three small sections are nested here: favorites, archive and settings.
 */
package se.synenia.prenlyapi.api.model.appconfig

import com.fasterxml.jackson.annotation.JsonFormat
import com.fasterxml.jackson.annotation.JsonProperty
import java.util.Date

/** The app configuration as the server sends it. */
class AppConfigurationTO {
    @field:JsonProperty("app_name")
    var appName: String? = null
    @field:JsonProperty("auth")
    var auth: Auth? = null
    @field:JsonProperty("cmp")
    var cmp: CmpTO? = null
    @field:JsonProperty("favorites")
    var favorites: Favorites? = null
    @field:JsonProperty("archive")
    var archive: Archive? = null
    @field:JsonProperty("start_page")
    var startPage: StartPage? = null
    @field:JsonProperty("sharing_enabled")
    var sharingEnabled: Boolean = false
    @field:JsonProperty("theme")
    var theme: Theme? = null
    /**
     * tab_pages, in_app_products and title_ids_with_ads stay null, not empty, when absent, unlike
     * the lists inside StartPageLayout and Statistics.
     */
    @field:JsonProperty("tab_pages")
    var tabPages: List<TabPage>? = null
    @field:JsonProperty("in_app_products")
    var inAppProducts: List<InAppProduct>? = null
    @field:JsonProperty("title_ids_with_ads")
    var titleIdsWithAds: List<Int>? = null
    @field:JsonProperty("statistics")
    var statistics: Statistics? = null
    @field:JsonProperty("media_host")
    var mediaHost: String? = null
    @field:JsonProperty("settings")
    var settings: Settings? = null
    @field:JsonProperty("app_rating")
    var appRating: String? = null
    @field:JsonProperty("title_page")
    var titlePage: TitlePage? = null
    @field:JsonProperty("context_token")
    var contextToken: ContextToken? = null
    @field:JsonProperty("collective_work_mode")
    var collectiveWorkMode: String? = null

    class Favorites {
        @field:JsonProperty("titles_enabled")
        var titlesEnabled: Boolean = false
    }

    class Archive {
        /**
         * Parsed from a yyyy-MM-dd string into a java.util.Date at midnight in the mapper's time
         * zone; a string that does not parse fails the read.
         */
        @field:JsonProperty("datepicker_earliest_date")
        @field:JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd")
        var datepickerEarliestDate: Date? = null
        @field:JsonProperty("search_enabled")
        var searchEnabled: Boolean = false
        @field:JsonProperty("title_single_select")
        var titleSingleSelect: Boolean = false
    }

    class Settings {
        @field:JsonProperty("account_delete_url")
        var accountDeleteUrl: String? = null
    }
}
