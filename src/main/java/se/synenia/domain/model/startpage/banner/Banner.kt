/*
 * Models a start page banner: BannerParams pairs its images and optional alt text with a
 * BannerTarget. Every target subclass except the login and empty ones wraps its details in a
 * mutable data object: an integer title with an issue string, a URL, or an app id.
 */
package se.synenia.domain.model.startpage.banner

import se.synenia.domain.model.startpage.BannerImage

class BannerParams(val images: List<BannerImage>, val target: BannerTarget?, val altText: String?)

/** Where a tap on a banner leads. */
abstract class BannerTarget

class BannerTargetIssue : BannerTarget() {
    @JvmField
    var data: BannerTargetIssueData? = null
}

class BannerTargetIssueData {
    @JvmField
    var title: Int = 0
    @JvmField
    var issue: String? = null
}

class BannerTargetLink : BannerTarget() {
    @JvmField
    var data: BannerTargetLinkData? = null
}

class BannerTargetLinkData {
    @JvmField
    var url: String? = null
}

class BannerTargetApp : BannerTarget() {
    @JvmField
    var data: BannerTargetAppData? = null
}

class BannerTargetAppData {
    @JvmField
    var appId: String? = null
}

class BannerTargetLogin : BannerTarget()

class BannerTargetEmpty : BannerTarget()
