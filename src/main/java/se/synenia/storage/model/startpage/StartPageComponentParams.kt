/*
 * Holds the settings of each start page component as plain classes bound by Jackson. Each
 * property's @field:JsonProperty puts its snake_case key on the backing field, and the property's
 * initializer stays in place when the JSON leaves that key out. Most classes hold text plus
 * colours kept as strings. TitleGroupStartPageComponentParams nests other components through
 * ComponentHolder, and BannerImage is one entry of a banner's image list. None of the classes has
 * behaviour, so whatever reads them decides what a null or default value means.
 */
package se.synenia.storage.model.startpage

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * Unlike most classes here, these are ordinary Kotlin properties with getters and setters, but
 * Jackson still binds them through the annotated field. A missing key gives an empty titles list,
 * false for the flags and null for the rest.
 */
class ArticlesParams {
    @field:JsonProperty("header")
    var header: String? = null
    @field:JsonProperty("description")
    var description: String? = null
    /**
     * Title ids are read as Ints, while issueId below stays a string.
     */
    @field:JsonProperty("titles")
    var titles: List<Int> = emptyList()
    @field:JsonProperty("issue_id")
    var issueId: String? = null
    /**
     * Both audio flags are false unless the JSON sets them.
     */
    @field:JsonProperty("show_audio_play_all")
    var showAudioPlayAll: Boolean = false
    @field:JsonProperty("show_audio_play_and_queue")
    var showAudioPlayAndQueue: Boolean = false
    @field:JsonProperty("background_color")
    var backgroundColor: String? = null
    @field:JsonProperty("article_background_color")
    var articleBackgroundColor: String? = null
    @field:JsonProperty("article_image_background_color")
    var articleImageBackgroundColor: String? = null
    @field:JsonProperty("header_text_color")
    var headerTextColor: String? = null
    @field:JsonProperty("description_text_color")
    var descriptionTextColor: String? = null
    @field:JsonProperty("article_label_text_color")
    var articleLabelTextColor: String? = null
    @field:JsonProperty("article_heading_text_color")
    var articleHeadingTextColor: String? = null
    @field:JsonProperty("article_excerpt_text_color")
    var articleExcerptTextColor: String? = null
    @field:JsonProperty("play_icon_color")
    var playIconColor: String? = null
    @field:JsonProperty("queue_icon_color")
    var queueIconColor: String? = null
}

/**
 * Unlike ArticlesParams, titles is nullable here, so a missing key reads as null rather than as an
 * empty list.
 */
class SingleIssueStartPageComponentParams {
    @JvmField
    @field:JsonProperty("titles")
    var titles: List<Int>? = null
    @JvmField
    @field:JsonProperty("issue_id")
    var issueId: String? = null
    @JvmField
    @field:JsonProperty("header")
    var header: String? = null
    @JvmField
    @field:JsonProperty("sub_header")
    var subHeader: String? = null
    @JvmField
    @field:JsonProperty("background_color")
    var backgroundColor: String? = null
    @JvmField
    @field:JsonProperty("text_color_header")
    var textColorHeader: String? = null
    @JvmField
    @field:JsonProperty("text_color_subheader")
    var textColorSubheader: String? = null
    @JvmField
    @field:JsonProperty("text_color_body")
    var textColorBody: String? = null
    @JvmField
    @field:JsonProperty("button_color")
    var buttonColor: String? = null
    /**
     * This flag is false unless the JSON sets it.
     */
    @JvmField
    @field:JsonProperty("show_issue_download_button")
    var showIssueDownloadButton: Boolean = false
}

/**
 * Holds a header and body text with their colours and a separator colour, all null when missing.
 */
class TextStartPageComponentParams {
    @JvmField
    @field:JsonProperty("header")
    var header: String? = null
    @JvmField
    @field:JsonProperty("body")
    var body: String? = null
    @JvmField
    @field:JsonProperty("background_color")
    var backgroundColor: String? = null
    @JvmField
    @field:JsonProperty("text_color_header")
    var textColorHeader: String? = null
    @JvmField
    @field:JsonProperty("text_color_body")
    var textColorBody: String? = null
    @JvmField
    @field:JsonProperty("separator_color")
    var separatorColor: String? = null
}

class PodcastStartPageComponentParams {
    @field:JsonProperty("header")
    var header: String? = null
    @field:JsonProperty("description")
    var description: String? = null
    /**
     * Channel ids are strings, unlike the Int title ids of the article and issue components.
     */
    @field:JsonProperty("podcast_channel_ids")
    var podcastChannelIds: List<String>? = null
    /**
     * Kept as free text, and no allowed values are checked here.
     */
    @field:JsonProperty("sort_order")
    var sortOrder: String? = null
    /**
     * This is 0 when the key is missing, and no range is checked here.
     */
    @field:JsonProperty("episodes_limit")
    var episodesLimit: Int = 0
    /**
     * Element names are strings and the list is null when missing, not empty.
     */
    @field:JsonProperty("include_elements")
    var includeElements: List<String>? = null
    @field:JsonProperty("background_color")
    var backgroundColor: String? = null
    @field:JsonProperty("header_text_color")
    var headerTextColor: String? = null
    @field:JsonProperty("description_text_color")
    var descriptionTextColor: String? = null
    @field:JsonProperty("play_icon_color")
    var playIconColor: String? = null
    @field:JsonProperty("queue_icon_color")
    var queueIconColor: String? = null
    @field:JsonProperty("podcast_episode_background_color")
    var podcastEpisodeBackgroundColor: String? = null
    @field:JsonProperty("podcast_image_background_color")
    var podcastImageBackgroundColor: String? = null
    @field:JsonProperty("text_label_color")
    var textLabelColor: String? = null
    @field:JsonProperty("episode_name_text_color")
    var episodeNameTextColor: String? = null
    @field:JsonProperty("podcasts_link_text_color")
    var podcastsLinkTextColor: String? = null
}

/** Parameters of the carousel-like components; the code reads none of their values yet. */
@JsonIgnoreProperties(ignoreUnknown = true)
class CarouselStartPageComponentParams

/**
 * Both spacings default to 0 when missing.
 */
class TitleGroupStartPageComponentParams {
    @JvmField
    @field:JsonProperty("internal_spacing")
    var internalSpacing: Int = 0
    @JvmField
    @field:JsonProperty("external_spacing")
    var externalSpacing: Int = 0
    @JvmField
    @field:JsonProperty("group_types")
    var groupTypes: List<String>? = null
    /**
     * The nested components are kept as a name plus a raw params map rather than as one of the
     * typed StartPagePart classes, so they are not resolved by type.
     */
    @JvmField
    @field:JsonProperty("primary_component")
    var primaryComponent: ComponentHolder? = null
    @JvmField
    @field:JsonProperty("secondary_component")
    var secondaryComponent: ComponentHolder? = null
}

class ComponentHolder {
    @JvmField
    @field:JsonProperty("name")
    var name: String? = null
    /**
     * The params stay untyped: Jackson fills Any? with its generic maps, lists, strings, numbers
     * and booleans, so a reader must cast each value by key.
     */
    @JvmField
    @field:JsonProperty("params")
    var params: Map<String, Any?>? = null
}

/**
 * One entry of BannerParams.images: a size class label and a source, both kept as unparsed
 * strings.
 */
class BannerImage {
    @JvmField
    @field:JsonProperty("size_class")
    var sizeClass: String? = null
    @JvmField
    @field:JsonProperty("source")
    var source: String? = null
}
