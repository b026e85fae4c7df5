/*
 * Plain data holders for the start page layout: each subclass of StartPagePart carries one kind of
 * component's parameters in a mutable, nullable field, and four of them also carry an integer id
 * that defaults to 0. The fields are @JvmField, so Java code reads and writes them directly with
 * no getters, and a consumer tells the kinds apart only by checking the subclass. StartPageTopBar
 * extends nothing; it holds the colours, image and hidden flag of the bar above the page.
 */
package se.synenia.domain.model.startpage

import se.synenia.domain.model.LatestIssueParams
import se.synenia.domain.model.startpage.banner.BannerParams

/** One component of the start page layout. */
abstract class StartPagePart

class StartPagePartArticles : StartPagePart() {
    @JvmField
    var id: Int = 0
    @JvmField
    var params: ArticlesParams? = null
}

class StartPagePartLatestIssueHeader : StartPagePart() {
    @JvmField
    var params: LatestIssueParams? = null
}

class StartPagePartSingleIssue : StartPagePart() {
    @JvmField
    var params: SingleIssueStartPageComponentParams? = null
}

class StartPagePartBanner : StartPagePart() {
    @JvmField
    var params: BannerParams? = null
}

class StartPagePartText : StartPagePart() {
    @JvmField
    var params: TextStartPageComponentParams? = null
}

class StartPagePartPodcast : StartPagePart() {
    @JvmField
    var id: Int = 0
    @JvmField
    var params: PodcastStartPageComponentParams? = null
}

/**
 * The large, medium and small carousels, the plain carousel, the historical part and the empty
 * part all hold CarouselStartPageComponentParams, so only their class tells them apart.
 */
class StartPagePartCarouselLarge : StartPagePart() {
    @JvmField
    var params: CarouselStartPageComponentParams? = null
}

class StartPagePartCarouselMedium : StartPagePart() {
    @JvmField
    var params: CarouselStartPageComponentParams? = null
}

class StartPagePartCarouselSmall : StartPagePart() {
    @JvmField
    var params: CarouselStartPageComponentParams? = null
}

class StartPagePartCarousel : StartPagePart() {
    @JvmField
    var id: Int = 0
    @JvmField
    var params: CarouselStartPageComponentParams? = null
}

class StartPagePartHistorical : StartPagePart() {
    @JvmField
    var params: CarouselStartPageComponentParams? = null
}

class StartPagePartEmpty : StartPagePart() {
    @JvmField
    var params: CarouselStartPageComponentParams? = null
}

class StartPagePartTitleGroup : StartPagePart() {
    @JvmField
    var id: Int = 0
    @JvmField
    var params: TitleGroupStartPageComponentParams? = null
}

class StartPageTopBar {
    @JvmField
    var backgroundColor: String? = null
    @JvmField
    var image: String? = null
    @JvmField
    var textColor: String? = null
    @JvmField
    var hidden: Boolean = false
}
