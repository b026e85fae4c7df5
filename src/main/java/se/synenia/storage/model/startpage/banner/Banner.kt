/*
 * Describes a banner component. BannerParams holds its images, its alt text and a target, and the
 * target is read polymorphically from its "type" into one of five BannerTarget subclasses. The
 * issue, link and app targets carry their details in a nested data object, while the login and
 * empty targets carry only their type.
 */
package se.synenia.storage.model.startpage.banner

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import se.synenia.storage.model.startpage.BannerImage

/**
 * images is empty when the key is missing, while target and altText are null.
 */
class BannerParams {
    @JvmField
    @field:JsonProperty("images")
    var images: List<BannerImage> = emptyList()
    @JvmField
    @field:JsonProperty("target")
    var target: BannerTarget? = null
    @JvmField
    @field:JsonProperty("alt_text")
    var altText: String? = null
}

/** A stored banner target; "type" names its kind, and an unknown kind reads as null. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type", defaultImpl = Void::class)
@JsonSubTypes(
    JsonSubTypes.Type(BannerTargetIssue::class, name = "issue"),
    JsonSubTypes.Type(BannerTargetLink::class, name = "link"),
    JsonSubTypes.Type(BannerTargetApp::class, name = "app"),
    JsonSubTypes.Type(BannerTargetLogin::class, name = "login"),
    JsonSubTypes.Type(BannerTargetEmpty::class, name = "empty"),
)
/**
 * The base is empty, so callers switch on the subclass to learn where the banner leads.
 */
abstract class BannerTarget

class BannerTargetIssue : BannerTarget() {
    @JvmField
    @field:JsonProperty("data")
    var data: BannerTargetIssueData? = null
}

/**
 * title is an Int id, 0 when missing, while issue is a string id; this matches how the other start
 * page components type titles and issues.
 */
class BannerTargetIssueData {
    @JvmField
    @field:JsonProperty("title")
    var title: Int = 0
    @JvmField
    @field:JsonProperty("issue")
    var issue: String? = null
}

class BannerTargetLink : BannerTarget() {
    @JvmField
    @field:JsonProperty("data")
    var data: BannerTargetLinkData? = null
}

class BannerTargetLinkData {
    @JvmField
    @field:JsonProperty("url")
    var url: String? = null
}

class BannerTargetApp : BannerTarget() {
    @JvmField
    @field:JsonProperty("data")
    var data: BannerTargetAppData? = null
}

class BannerTargetAppData {
    @JvmField
    @field:JsonProperty("app_id")
    var appId: String? = null
}

/**
 * These two targets carry only their type name.
 */
class BannerTargetLogin : BannerTarget()

class BannerTargetEmpty : BannerTarget()
