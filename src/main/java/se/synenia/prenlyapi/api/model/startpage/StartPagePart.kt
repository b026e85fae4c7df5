/*
 * Reads one start page component from JSON into a StartPagePart subclass picked by its "type"
 * value. For example, "text" yields a StartPagePartText, whose params are read into
 * TextStartPageComponentParams. Each subclass pairs one kind with its params class, and the
 * articles, podcast, carousel and title group kinds also carry a numeric id that stays 0 when
 * absent. The three sized carousels, the plain carousel, historical and empty all share
 * CarouselStartPageComponentParams. StartPageTopBar sits outside the hierarchy and holds the bar's
 * colors, image and hidden flag.
 */
package se.synenia.prenlyapi.api.model.startpage

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import se.synenia.prenlyapi.api.model.appconfig.LatestIssueParams
import se.synenia.prenlyapi.api.model.startpage.banner.BannerParams

/** A start page component; "type" names its kind, and an unknown kind reads as null. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", defaultImpl = Void::class)
@JsonSubTypes(
    JsonSubTypes.Type(StartPagePartArticles::class, name = "articles"),
    JsonSubTypes.Type(StartPagePartLatestIssueHeader::class, name = "latest_issue_header"),
    JsonSubTypes.Type(StartPagePartSingleIssue::class, name = "single_issue"),
    JsonSubTypes.Type(StartPagePartBanner::class, name = "banner"),
    JsonSubTypes.Type(StartPagePartText::class, name = "text"),
    JsonSubTypes.Type(StartPagePartPodcast::class, name = "podcast"),
    JsonSubTypes.Type(StartPagePartCarouselLarge::class, name = "carousel_large"),
    JsonSubTypes.Type(StartPagePartCarouselMedium::class, name = "carousel_medium"),
    JsonSubTypes.Type(StartPagePartCarouselSmall::class, name = "carousel_small"),
    JsonSubTypes.Type(StartPagePartCarousel::class, name = "carousel"),
    JsonSubTypes.Type(StartPagePartHistorical::class, name = "historical"),
    JsonSubTypes.Type(StartPagePartEmpty::class, name = "empty"),
    JsonSubTypes.Type(StartPagePartTitleGroup::class, name = "title_group"),
)
/**
 * Declares no members, so all data lives in the subclasses and parts differ only by their runtime
 * class.
 */
abstract class StartPagePart

class StartPagePartArticles : StartPagePart() {
    @JvmField
    @field:JsonProperty("id")
    var id: Int = 0
    @JvmField
    @field:JsonProperty("params")
    var params: ArticlesParams? = null
}

/**
 * Its params class is imported from the API appconfig package, not from this package.
 */
class StartPagePartLatestIssueHeader : StartPagePart() {
    @JvmField
    @field:JsonProperty("params")
    var params: LatestIssueParams? = null
}

class StartPagePartSingleIssue : StartPagePart() {
    @JvmField
    @field:JsonProperty("params")
    var params: SingleIssueStartPageComponentParams? = null
}

class StartPagePartBanner : StartPagePart() {
    @JvmField
    @field:JsonProperty("params")
    var params: BannerParams? = null
}

class StartPagePartText : StartPagePart() {
    @JvmField
    @field:JsonProperty("params")
    var params: TextStartPageComponentParams? = null
}

class StartPagePartPodcast : StartPagePart() {
    @JvmField
    @field:JsonProperty("id")
    var id: Int = 0
    @JvmField
    @field:JsonProperty("params")
    var params: PodcastStartPageComponentParams? = null
}

/**
 * The sized carousels differ only by type name; each reads into its own class with the same params
 * type.
 */
class StartPagePartCarouselLarge : StartPagePart() {
    @JvmField
    @field:JsonProperty("params")
    var params: CarouselStartPageComponentParams? = null
}

class StartPagePartCarouselMedium : StartPagePart() {
    @JvmField
    @field:JsonProperty("params")
    var params: CarouselStartPageComponentParams? = null
}

class StartPagePartCarouselSmall : StartPagePart() {
    @JvmField
    @field:JsonProperty("params")
    var params: CarouselStartPageComponentParams? = null
}

/**
 * Unlike the sized carousels, the plain carousel also reads an id.
 */
class StartPagePartCarousel : StartPagePart() {
    @JvmField
    @field:JsonProperty("id")
    var id: Int = 0
    @JvmField
    @field:JsonProperty("params")
    var params: CarouselStartPageComponentParams? = null
}

class StartPagePartHistorical : StartPagePart() {
    @JvmField
    @field:JsonProperty("params")
    var params: CarouselStartPageComponentParams? = null
}

/**
 * "empty" is a known kind, so it reads as an object, unlike an unknown kind, which reads as null.
 */
class StartPagePartEmpty : StartPagePart() {
    @JvmField
    @field:JsonProperty("params")
    var params: CarouselStartPageComponentParams? = null
}

/**
 * Its params hold the nested components as ComponentHolder maps rather than as StartPagePart
 * objects.
 */
class StartPagePartTitleGroup : StartPagePart() {
    @JvmField
    @field:JsonProperty("id")
    var id: Int = 0
    @JvmField
    @field:JsonProperty("params")
    var params: TitleGroupStartPageComponentParams? = null
}

class StartPageTopBar {
    @JvmField
    @field:JsonProperty("background_color")
    var backgroundColor: String? = null
    @JvmField
    @field:JsonProperty("image")
    var image: String? = null
    @JvmField
    @field:JsonProperty("text_color")
    var textColor: String? = null
    /**
     * False when absent; only an explicit true sets it.
     */
    @JvmField
    @field:JsonProperty("hidden")
    var hidden: Boolean = false
}
