/*
 * Reads the stored consent management platform settings into one of five subclasses chosen by the
 * "type" value. It uses the same JSON keys and type names as CmpTO, so one document reads into
 * either model. The subclass names repeat those of CmpTO but resolve within this package, so each
 * @JsonSubTypes entry names the storage class. Every subclass inherits the purpose-to-feature map
 * and the version hash, and all but NoCmp add a nullable platform-specific config.
 */
package se.synenia.storage.model.appconfig

import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/** The stored consent management platform; "type" names the platform. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes(
    JsonSubTypes.Type(PrenlyCmp::class, name = "prenly"),
    JsonSubTypes.Type(DidomiCmp::class, name = "didomi"),
    JsonSubTypes.Type(SourcepointCmp::class, name = "sourcepoint"),
    JsonSubTypes.Type(UsercentricsCmp::class, name = "usercentrics"),
    JsonSubTypes.Type(NoCmp::class, name = "none"),
)
abstract class CmpStorageModel {
    /** Feature ids by purpose id. */
    @field:JsonProperty("feature_by_purpose")
    var featureByPurpose: Map<String, List<String>>? = null
    @field:JsonProperty("version_hash")
    var versionHash: String? = null
}

class PrenlyCmp : CmpStorageModel() {
    @field:JsonProperty("config")
    var config: Config? = null

    class Config {
        @field:JsonProperty("texts")
        var texts: Texts? = null
        /**
         * Both expiry values stay 0 when absent, so a missing value cannot be told apart from an
         * explicit 0.
         */
        @field:JsonProperty("consent_expires_in")
        var consentExpiresIn: Int = 0
        @field:JsonProperty("fully_rejected_consent_expires_in")
        var fullyRejectedConsentExpiresIn: Int = 0

        class Texts {
            @field:JsonProperty("introduction")
            var introduction: PrenlyCmpTextComponent? = null
            @field:JsonProperty("custom_settings")
            var customSettings: PrenlyCmpTextComponent? = null
            /**
             * Non-null and empty when the key is absent, unlike the Sourcepoint purpose id lists,
             * which stay null.
             */
            @field:JsonProperty("purposes")
            var purposes: List<PrenlyPurposesTO> = emptyList()
        }

        class PrenlyCmpTextComponent {
            @field:JsonProperty("heading")
            var heading: String? = null
            @field:JsonProperty("description_html")
            var descriptionHtml: String? = null
        }

        class PrenlyPurposesTO {
            @field:JsonProperty("id")
            var id: String? = null
            @field:JsonProperty("heading")
            var heading: String? = null
            @field:JsonProperty("description_html")
            var descriptionHtml: String? = null
        }
    }
}

class DidomiCmp : CmpStorageModel() {
    @field:JsonProperty("config")
    var config: Config? = null

    class Config {
        @field:JsonProperty("api_key")
        var apiKey: String? = null
        @field:JsonProperty("notice_id")
        var noticeId: String? = null
        @field:JsonProperty("purpose_ids")
        var purposeIds: PurposeIds? = null
        /** Vendor ids by feature id. */
        @field:JsonProperty("vendor_ids_by_feature")
        var vendorIdsByFeature: Map<String, List<String>>? = null
    }

    /**
     * One string id per category, while SourcepointCmp.PurposeIds keeps a list per category.
     */
    class PurposeIds {
        @field:JsonProperty("functional")
        var functional: String? = null
        @field:JsonProperty("analytical")
        var analytical: String? = null
        @field:JsonProperty("marketing")
        var marketing: String? = null
    }
}

class SourcepointCmp : CmpStorageModel() {
    @field:JsonProperty("config")
    var config: Config? = null

    class Config {
        /**
         * Account and property ids are numbers that default to 0 when missing.
         */
        @field:JsonProperty("account_id")
        var accountId: Int = 0
        @field:JsonProperty("property_id")
        var propertyId: Int = 0
        @field:JsonProperty("property_name")
        var propertyName: String? = null
        @field:JsonProperty("privacy_manager_id")
        var privacyManagerId: String? = null
        @field:JsonProperty("purpose_ids")
        var purposeIds: PurposeIds? = null
    }

    class PurposeIds {
        @field:JsonProperty("functional")
        var functional: List<String>? = null
        @field:JsonProperty("analytical")
        var analytical: List<String>? = null
        @field:JsonProperty("marketing")
        var marketing: List<String>? = null
    }
}

class UsercentricsCmp : CmpStorageModel() {
    @field:JsonProperty("config")
    var config: Config? = null

    /**
     * Both values stay null when absent; a missing map is not replaced by an empty one.
     */
    class Config {
        @field:JsonProperty("settings_id")
        var settingsId: String? = null
        /** Service ids by feature id. */
        @field:JsonProperty("service_ids_by_feature")
        var serviceIdsByFeature: Map<String, List<String>>? = null
    }
}

/**
 * Matched by "none"; it carries only the inherited map and version hash.
 */
class NoCmp : CmpStorageModel()
