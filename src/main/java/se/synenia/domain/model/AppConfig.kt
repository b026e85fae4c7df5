package se.synenia.domain.model

import java.util.Date
import se.synenia.domain.consentmanagement.Cmp
import se.synenia.domain.model.startpage.TabPage
import se.synenia.domain.reporting.model.Statistics
import se.synenia.storage.model.appconfig.AppConfigurationStorage

/**
 * The app configuration as the app uses it. [fetchedOnline] is true when it was just mapped from
 * the server's answer, false when it was read back from storage.
 */
class AppConfig(
    val appName: String?,
    val archiveDatepickerEarliestDate: Date?,
    val auth: Auth?,
    val cmp: Cmp,
    val favorites: AppConfigFavorites?,
    val appHasIssueSearch: Boolean,
    val homeTabChecksum: String?,
    val isSharingEnabled: Boolean,
    val topBarBackgroundColor: String?,
    val topBarTextColor: String?,
    val tabBarSelectedTextColor: String?,
    val tabBarBackgroundColor: String?,
    val tabPages: List<TabPage>,
    val inAppProducts: List<InAppProducts>,
    val titlesWithAds: List<Int>?,
    val startPage: StartPageData?,
    val statistics: Statistics?,
    val mediaHost: String?,
    val settings: AppConfigSettings,
    val archiveTitleSingleSelect: Boolean,
    val appRating: String?,
    val titlePage: TitlePage?,
    val contextToken: ContextToken?,
    val collectiveWorkMode: CollectiveWorkMode?,
    val fetchedOnline: Boolean,
) {
    /** The modes are matched on [jsonValue]; the code names no mode yet. */
    enum class CollectiveWorkMode(val jsonValue: String) {
        ;
    }

    enum class RatingSystem {
        NEVER,
        FREQUENT_PUBLICATIONS;

        /**
         * Only FREQUENT_PUBLICATIONS allows asking for a rating.
         */
        fun isAllowingRating() = this == FREQUENT_PUBLICATIONS

        /**
         * The result is taken by the stored enum's constant name, so both enums must keep the same
         * names or valueOf throws.
         */
        companion object {
            /** Same matching as the stored form's rating system. */
            fun fromRatingType(type: String?): RatingSystem =
                valueOf(AppConfigurationStorage.RatingSystem.fromRatingType(type).name)
        }
    }

    class Customer
}

class AppConfigFavorites(val titlesEnabled: Boolean)

class AppConfigSettings(val accountDeleteUrl: String?)

class ContextToken(val enabled: Boolean, val apiUrl: String?)

/**
 * Disabled until enabled is set.
 */
class TitlePage {
    @JvmField
    var enabled: Boolean = false
}

/**
 * Public mutable fields filled one by one; every field but active may stay null, and active starts
 * false.
 */
class InAppProducts {
    @JvmField
    var packageName: String? = null
    @JvmField
    var productName: String? = null
    @JvmField
    var purchaseType: String? = null
    @JvmField
    var purchaseKind: String? = null
    @JvmField
    var titleIds: List<Int>? = null
    @JvmField
    var active: Boolean = false
}
