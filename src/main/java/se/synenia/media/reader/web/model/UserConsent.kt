package se.synenia.media.reader.web.model

import com.google.gson.annotations.SerializedName

/** The user's consents as the page gets them: the platform, its purposes and services, and the in-house purposes. */
data class UserConsent(
    @SerializedName("module_type")
    val moduleType: String?,
    @SerializedName("prenly_purposes")
    val prenlyPurposes: PrenlyPurposeGrants?,
    @SerializedName("tc_string")
    val tcString: String?,
    @SerializedName("purpose_consents")
    val purposeConsentsStatus: Map<String, Boolean>,
    @SerializedName("service_consents")
    val serviceConsentsStatus: Map<String, Boolean>,
) : JsBridgeOutData {
    /**
     * The in-house purpose flags. The whole object may be null in UserConsent, unlike the two
     * status maps.
     */
    data class PrenlyPurposeGrants(
        @SerializedName("functional")
        val functional: Boolean,
        @SerializedName("analytical")
        val analytical: Boolean,
        @SerializedName("marketing")
        val marketing: Boolean,
    )
}
