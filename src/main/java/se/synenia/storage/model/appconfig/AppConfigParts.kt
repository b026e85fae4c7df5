/*
 * Holds the smaller sections of the stored app configuration as plain mutable classes. Each field
 * is bound to an explicit snake_case key and keeps its default (null, false, 0, an empty list or
 * UNKNOWN) when the key is missing. Start page data nests a top bar and a layout whose parts come
 * from the storage start page model. Statistics modules are chosen by a "module" value, so an
 * unknown kind becomes a null entry in the list. Fields marked @JvmField are public to Java
 * without accessors; the rest go through Kotlin's generated ones.
 */
package se.synenia.storage.model.appconfig

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import se.synenia.storage.model.startpage.StartPagePart
import se.synenia.storage.model.startpage.StartPageTopBar

class Favorites {
    @field:JsonProperty("titles_enabled")
    var titlesEnabled: Boolean = false
}

class TabPage {
    @JvmField
    @field:JsonProperty("name")
    var name: String? = null
    /**
     * UNKNOWN is what remains when the key is absent; a value that is present is matched to a
     * constant by Jackson's enum handling.
     */
    @JvmField
    @field:JsonProperty("type")
    var type: TabPageType = TabPageType.UNKNOWN
    @JvmField
    @field:JsonProperty("icon")
    var icon: TabPageIcon = TabPageIcon.UNKNOWN
    @JvmField
    @field:JsonProperty("custom_tab_properties")
    var customTabProperties: CustomTabProperties? = null

    enum class TabPageType { START, ARCHIVE, MY_CONTENT, TITLE_PAGE, PODCASTS, SETTINGS, CUSTOM, UNKNOWN }

    enum class TabPageIcon {
        CALENDAR, CART, CHESS_HORSE, CLOCK, CONTACT, DOWNLOAD, GALLERY, GEAR, GRID, HEADPHONES, HEART,
        HEART_OUTLINE, HOUSE, LINK, LIST, MAGNIFIER, MICROPHONE, NEWS, NEWSPAPER, SEARCH, SUDOKU, TOOLS,
        USER, USER_WITH_PAPER, VIDEO, WEB, UNKNOWN
    }

    /**
     * Settings for a custom tab. url is non-nullable, so a missing key keeps its default instead
     * of null, and a missing header list reads as empty.
     */
    class CustomTabProperties {
        @JvmField
        @field:JsonProperty("extra_http_headers")
        var extraHttpHeaders: List<String> = emptyList()
        @JvmField
        @field:JsonProperty("url")
        var url: String = ""
        @JvmField
        @field:JsonProperty("show_browser_navigator")
        var showBrowserNavigator: Boolean = false
        @JvmField
        @field:JsonProperty("enable_js_bridge")
        var enableJsBridge: Boolean = false
    }
}

class InAppProducts {
    @JvmField
    @field:JsonProperty("package_name")
    var packageName: String? = null
    @JvmField
    @field:JsonProperty("product_name")
    var productName: String? = null
    @JvmField
    @field:JsonProperty("purchase_type")
    var purchaseType: String? = null
    @JvmField
    @field:JsonProperty("purchase_kind")
    var purchaseKind: String? = null
    /**
     * Null when absent, unlike the lists in this file that default to empty.
     */
    @JvmField
    @field:JsonProperty("title_ids")
    var titleIds: List<Int>? = null
    @JvmField
    @field:JsonProperty("active")
    var active: Boolean = false
}

class StartPageData {
    @field:JsonProperty("background_color")
    var backgroundColor: String? = null
    @field:JsonProperty("primary_color")
    var primaryColor: String? = null
    @field:JsonProperty("secondary_color")
    var secondaryColor: String? = null
    @field:JsonProperty("background_image")
    var backgroundImage: String? = null
    @field:JsonProperty("top_bar")
    var topBar: StartPageTopBar? = null
    @field:JsonProperty("layout")
    var layout: StartPageLayout? = null
}

class StartPageLayout {
    @field:JsonProperty("type")
    var type: String? = null
    /**
     * Elements are declared nullable, so code that iterates the parts has to expect null entries.
     */
    @field:JsonProperty("parts")
    var parts: List<StartPagePart?> = emptyList()
}

class LatestIssueParams {
    @field:JsonProperty("header")
    var header: String? = null
    @field:JsonProperty("subheader")
    var subheader: String? = null
    @field:JsonProperty("titles")
    var titles: List<Int>? = null
    @field:JsonProperty("issue_id")
    var issueId: String? = null
    @field:JsonProperty("logotype")
    var logotype: String? = null
    @field:JsonProperty("background_color")
    var backgroundColor: String? = null
    @field:JsonProperty("description_background_color")
    var descriptionBackgroundColor: String? = null
    @field:JsonProperty("primary_text_color")
    var primaryTextColor: String? = null
    @JvmField
    @field:JsonProperty("secondary_text_color")
    var secondaryTextColor: String? = null
    @field:JsonProperty("button_background_color")
    var buttonBackgroundColor: String? = null
    @field:JsonProperty("button_text_color")
    var buttonTextColor: String? = null
    @JvmField
    @field:JsonProperty("button_text")
    var buttonText: String? = null
    @JvmField
    @field:JsonProperty("show_issue_download_button")
    var showIssueDownloadButton: Boolean = false
}

class Statistics {
    /**
     * Elements are nullable because a module with an unknown "module" value reads as null and
     * stays in the list at its position.
     */
    @field:JsonProperty("modules")
    var modules: List<StatisticsModule?> = emptyList()
}

/** A stored statistics module; "module" names its kind, and an unknown kind reads as null. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "module", defaultImpl = Void::class)
@JsonSubTypes(JsonSubTypes.Type(PulseStatisticsModule::class, name = "pulse"))
abstract class StatisticsModule

class PulseStatisticsModule : StatisticsModule() {
    @field:JsonProperty("config")
    var config: Config? = null

    class Config {
        @field:JsonProperty("client_id")
        var clientId: String? = null
        @field:JsonProperty("subscription_name")
        var subscriptionName: String? = null
        @field:JsonProperty("consent_purpose_mapping")
        var consentPurposeMapping: ConsentPurposeMapping? = null
    }

    /**
     * Each of the four categories holds a list of strings that defaults to empty, so an absent
     * category reads as having no entries.
     */
    class ConsentPurposeMapping {
        @field:JsonProperty("analytics")
        var analytics: List<String> = emptyList()
        @field:JsonProperty("marketing")
        var marketing: List<String> = emptyList()
        @field:JsonProperty("advertisement")
        var advertisement: List<String> = emptyList()
        @field:JsonProperty("personalization")
        var personalization: List<String> = emptyList()
    }
}

/**
 * Uses a constructor property with a default, so Kotlin also generates a no-argument constructor
 * that Jackson can call before filling the field.
 */
class Settings(
    @field:JsonProperty("account_delete_url")
    var accountDeleteUrl: String? = null
)

class TitlePage {
    @JvmField
    @field:JsonProperty("enabled")
    var enabled: Boolean = false
}

class ContextToken {
    @JvmField
    @field:JsonProperty("enabled")
    var enabled: Boolean = false
    @JvmField
    @field:JsonProperty("api_url")
    var apiUrl: String? = null

    fun isEnabled(): Boolean = enabled
}
