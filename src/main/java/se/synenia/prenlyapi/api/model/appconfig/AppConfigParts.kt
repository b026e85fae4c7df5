/*
 * Defines the sections that AppConfigurationTO nests: the start page and its layout, theme colors,
 * tab pages, in-app products, latest-issue parameters, statistics modules, the title page and the
 * context token. Each property names its JSON key through @field:JsonProperty, so Jackson binds
 * the backing field. When a key is absent, nullable values stay null, booleans false and some
 * lists empty. Properties marked @JvmField appear to Java as public fields, the rest through
 * getters and setters. Tab types and icons parse leniently into enums, and statistics modules are
 * picked by their module key.
 */
package se.synenia.prenlyapi.api.model.appconfig

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import se.synenia.prenlyapi.api.model.startpage.StartPagePart
import se.synenia.prenlyapi.api.model.startpage.StartPageTopBar

class StartPage {
    @field:JsonProperty("checksum")
    var checksum: String? = null
    @field:JsonProperty("definition")
    var definition: StartPageDefinition? = null
}

class StartPageDefinition {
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
    @JvmField
    @field:JsonProperty("layout")
    var layout: StartPageLayout? = null
}

class StartPageLayout {
    @field:JsonProperty("type")
    var type: String? = null
    /**
     * Starts empty, so an absent parts key gives an empty list; its elements may be null.
     */
    @field:JsonProperty("parts")
    var parts: List<StartPagePart?> = emptyList()
}

class Theme {
    @field:JsonProperty("definition")
    var definition: Definition? = null
}

class Definition {
    /**
     * Keys here are topbar and tabbar without underscores, unlike top_bar in StartPageDefinition.
     */
    @field:JsonProperty("topbar")
    var topbar: Topbar? = null
    @field:JsonProperty("tabbar")
    var tabbar: Tabbar? = null
}

class Topbar {
    @field:JsonProperty("background_color")
    var backgroundColor: String? = null
    @field:JsonProperty("text_color")
    var textColor: String? = null
}

class Tabbar {
    @field:JsonProperty("selected_text_color")
    var selectedTextColor: String? = null
    @field:JsonProperty("background_color")
    var backgroundColor: String? = null
}

class TabPage {
    @JvmField
    @field:JsonProperty("name")
    var name: String? = null
    @JvmField
    @field:JsonProperty("type")
    var type: TabPageType? = null
    @JvmField
    @field:JsonProperty("icon")
    var icon: TabPageIcon? = null
    @JvmField
    @field:JsonProperty("custom_tab_properties")
    var customTabProperties: CustomTabProperties? = null

    /** A type the app does not know reads as UNKNOWN. */
    enum class TabPageType {
        START, ARCHIVE, MY_CONTENT, TITLE_PAGE, PODCASTS, SETTINGS, CUSTOM, UNKNOWN;

        companion object {
            @JvmStatic
            @JsonCreator
            fun fromJson(value: String?): TabPageType = entries.find { it.name.equals(value, ignoreCase = true) } ?: UNKNOWN
        }
    }

    /** An icon the app does not know reads as UNKNOWN. */
    enum class TabPageIcon {
        CALENDAR, CART, CHESS_HORSE, CLOCK, CONTACT, DOWNLOAD, GALLERY, GEAR, GRID, HEADPHONES, HEART,
        HEART_OUTLINE, HOUSE, LINK, LIST, MAGNIFIER, MICROPHONE, NEWS, NEWSPAPER, SEARCH, SUDOKU, TOOLS,
        USER, USER_WITH_PAPER, VIDEO, WEB, UNKNOWN;

        companion object {
            /**
             * Same lenient matching as TabPageType: "heart_outline" gives HEART_OUTLINE, and a
             * name not in this list, such as "star", gives UNKNOWN.
             */
            @JvmStatic
            @JsonCreator
            fun fromJson(value: String?): TabPageIcon = entries.find { it.name.equals(value, ignoreCase = true) } ?: UNKNOWN
        }
    }

    /**
     * Both flags default to false when their keys are missing; extraHttpHeaders stays null, not
     * empty.
     */
    class CustomTabProperties {
        @JvmField
        @field:JsonProperty("url")
        var url: String? = null
        @JvmField
        @field:JsonProperty("show_browser_navigator")
        var showBrowserNavigator: Boolean = false
        @JvmField
        @field:JsonProperty("extra_http_headers")
        var extraHttpHeaders: List<String>? = null
        @JvmField
        @field:JsonProperty("enable_js_bridge")
        var enableJsBridge: Boolean = false
    }
}

class InAppProduct {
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
    @JvmField
    @field:JsonProperty("title_ids")
    var titleIds: List<Int>? = null
    @JvmField
    @field:JsonProperty("active")
    var active: Boolean = false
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
    @field:JsonProperty("button_text")
    var buttonText: String? = null
    @JvmField
    @field:JsonProperty("show_issue_download_button")
    var showIssueDownloadButton: Boolean = false
}

class Statistics {
    /**
     * The elements are nullable to hold modules that read as null, so code walking the list has to
     * skip them. An absent key leaves the list empty.
     */
    @field:JsonProperty("modules")
    var modules: List<StatisticsModuleTO?> = emptyList()
}

/** A statistics module; "module" names its kind, and an unknown kind reads as null. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "module", defaultImpl = Void::class)
@JsonSubTypes(JsonSubTypes.Type(PulseStatisticsModule::class, name = "pulse"))
abstract class StatisticsModuleTO

/**
 * Chosen when the module key is "pulse"; Jackson consumes that key as the type id, and the
 * settings sit under config.
 */
class PulseStatisticsModule : StatisticsModuleTO() {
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

    class ConsentPurposeMapping {
        /**
         * Each purpose list starts empty, so a missing key reads as no entries rather than null.
         */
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

class TitlePage {
    @JvmField
    @field:JsonProperty("enabled")
    var enabled: Boolean = false
}

class ContextToken {
    @field:JsonProperty("enabled")
    var enabled: Boolean = false
    @field:JsonProperty("api_url")
    var apiUrl: String? = null
}
