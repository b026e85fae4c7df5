/*
 * Holds the parameters of start page components as the configuration gives them. Most are mutable
 * beans with null or false defaults. The podcast parameters are immutable and turn their sortOrder
 * string into a SortOrderType. The title group parameters nest two ComponentHolder objects, whose
 * params stay a raw map.
 */
package se.synenia.domain.model.startpage

class ArticlesParams {
    var header: String? = null
    var description: String? = null
    var titles: List<Int>? = null
    var issueId: String? = null
    var showAudioPlayAll: Boolean = false
    var showAudioPlayAndQueue: Boolean = false
    var backgroundColor: String? = null
    var articleBackgroundColor: String? = null
    var articleImageBackgroundColor: String? = null
    var headerTextColor: String? = null
    var descriptionTextColor: String? = null
    var articleLabelTextColor: String? = null
    var articleHeadingTextColor: String? = null
    var articleExcerptTextColor: String? = null
    var playIconColor: String? = null
    var queueIconColor: String? = null
}

class SingleIssueStartPageComponentParams {
    @JvmField
    var titles: List<Int>? = null
    @JvmField
    var issueId: String? = null
    @JvmField
    var header: String? = null
    @JvmField
    var subHeader: String? = null
    @JvmField
    var backgroundColor: String? = null
    @JvmField
    var textColorHeader: String? = null
    @JvmField
    var textColorSubheader: String? = null
    @JvmField
    var textColorBody: String? = null
    @JvmField
    var buttonColor: String? = null
    @JvmField
    var showIssueDownloadButton: Boolean = false
}

class TextStartPageComponentParams {
    @JvmField
    var header: String? = null
    @JvmField
    var body: String? = null
    @JvmField
    var backgroundColor: String? = null
    @JvmField
    var textColorHeader: String? = null
    @JvmField
    var textColorBody: String? = null
    @JvmField
    var separatorColor: String? = null
}

/** The order of the podcast episodes; [sortOrder] holds its JSON value. */
enum class SortOrderType(val jsonValue: String) {
    /**
     * For example, a sortOrder of publish_date_asc gives PUBLISH_DATE_ASC. Matching is exact, so
     * null or the capitalised constant name falls back to PUBLISH_DATE_DESC.
     */
    PUBLISH_DATE_DESC("publish_date_desc"),
    PUBLISH_DATE_ASC("publish_date_asc"),
}

/**
 * sortOrder stays the raw string, and sortOrderType is computed again on each read by a linear
 * search over the two constants.
 */
class PodcastStartPageComponentParams(
    val header: String?,
    val description: String?,
    val podcastChannelIds: List<String>?,
    val sortOrder: String?,
    val episodesLimit: Int,
    val includeElements: List<String>?,
    val backgroundColor: String?,
    val headerTextColor: String?,
    val descriptionTextColor: String?,
    val playIconColor: String?,
    val queueIconColor: String?,
    val podcastEpisodeBackgroundColor: String?,
    val podcastImageBackgroundColor: String?,
    val textLabelColor: String?,
    val episodeNameTextColor: String?,
    val podcastsLinkTextColor: String?,
) {
    /** An unknown or missing order sorts the newest first. */
    val sortOrderType: SortOrderType
        get() = SortOrderType.entries.find { it.jsonValue == sortOrder } ?: SortOrderType.PUBLISH_DATE_DESC
}

/** Parameters of the carousel-like components; the code reads none of their values yet. */
class CarouselStartPageComponentParams

/**
 * internalSpacing and externalSpacing start at 0 and groupTypes at null, and both component
 * holders may stay null.
 */
class TitleGroupStartPageComponentParams {
    @JvmField
    var internalSpacing: Int = 0
    @JvmField
    var externalSpacing: Int = 0
    @JvmField
    var groupTypes: List<String>? = null
    @JvmField
    var primaryComponent: ComponentHolder? = null
    @JvmField
    var secondaryComponent: ComponentHolder? = null
}

/** A named component whose parameters are kept as the JSON gave them. */
class ComponentHolder {
    @JvmField
    var name: String? = null
    @JvmField
    var params: Map<String, Any?>? = null
}

/**
 * Pairs an image source with a size class; both start null.
 */
class BannerImage {
    @JvmField
    var sizeClass: String? = null
    @JvmField
    var source: String? = null
}
