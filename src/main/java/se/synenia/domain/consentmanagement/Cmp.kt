/*
 * Models which consent platform the app configuration selects and how its purposes map to app
 * features. Cmp is sealed. NoCmp carries nothing, and each of the four platform subclasses pairs a
 * FeatureByPurpose table and a version hash with a Config of that platform's own ids or texts.
 * Purpose and Feature are found from their configuration ids through byId. byId scans the entries
 * one by one and returns null for an unknown or null id.
 */
package se.synenia.domain.consentmanagement

/** The consent management platform of the app configuration. */
sealed class Cmp {
    /** A consent purpose; [id] is its name in the configuration. */
    enum class Purpose(val id: String, val mandatory: Boolean) {
        /**
         * Only FUNCTIONAL is mandatory; ANALYTICAL and MARKETING both carry false.
         */
        FUNCTIONAL("functional", true),
        ANALYTICAL("analytical", false),
        MARKETING("marketing", false);

        companion object {
            /**
             * byId matches on the configuration id, while byName matches on the constant name. So
             * byId("functional") and byName("FUNCTIONAL") both give FUNCTIONAL, but
             * byName("functional") gives null.
             */
            @JvmStatic
            fun byId(id: String?): Purpose? = entries.find { it.id == id }

            @JvmStatic
            fun byName(name: String?): Purpose? = entries.find { it.name == name }
        }
    }

    /** An app feature that needs consent; [id] is its name in the configuration. */
    enum class Feature(val id: String) {
        MATOMO_ANALYTICS("matomo_analytics"),
        MATOMO_ANALYTICS_USER_TRACKING("matomo_analytics_user_tracking"),
        RECURRING_RATING_REQUEST("recurring_rating_request");

        companion object {
            @JvmStatic
            fun byId(id: String?): Feature? = entries.find { it.id == id }
        }
    }
}

/** The features that each consent purpose allows. */
class FeatureByPurpose(val features: Map<Cmp.Purpose, List<Cmp.Feature>>)

class NoCmp : Cmp()

class PrenlyCmp(val featureByPurpose: FeatureByPurpose, val versionHash: String?, val config: Config) : Cmp() {
    /**
     * Holds a general consent expiry and a separate one for fully rejected consent; their unit is
     * not set here.
     */
    class Config(val texts: PrenlyCmpTexts, val consentExpiresIn: Int, val fullyRejectedConsentExpiresIn: Int) {
        class PrenlyCmpTextComponent(val heading: String?, val descriptionHtml: String?)

        class PrenlyCmpTexts(
            val introduction: PrenlyCmpTextComponent,
            val customSettings: PrenlyCmpTextComponent,
            val purposes: List<PrenlyPurposes>,
        )

        /** A purpose as the consent dialog shows it; [approved] is the user's choice. */
        class PrenlyPurposes @JvmOverloads constructor(
            val id: String?,
            val heading: String?,
            val descriptionHtml: String?,
            val changeable: Boolean = true,
            var approved: Boolean = false,
        )
    }
}

class DidomiCmp(val featureByPurpose: FeatureByPurpose, val versionHash: String?, val config: Config) : Cmp() {
    /**
     * purposeIds maps each app purpose to one platform purpose id, while vendorIdsByFeature lists
     * platform vendor ids per feature.
     */
    class Config(
        val apiKey: String?,
        val noticeId: String?,
        val purposeIds: Map<Cmp.Purpose, String>,
        val vendorIdsByFeature: Map<Cmp.Feature, List<String>>,
    )
}

class SourcepointCmp(val featureByPurpose: FeatureByPurpose, val versionHash: String?, val config: Config) : Cmp() {
    class Config(
        val accountId: Int,
        val propertyId: Int,
        val propertyName: String?,
        val privacyManagerId: String?,
        val purposeIds: Map<Cmp.Purpose, List<String>>,
    )
}

class UsercentricsCmp(val featureByPurpose: FeatureByPurpose, val versionHash: String?, val config: Config) : Cmp() {
    class Config(val settingsId: String?, val serviceIdsByFeature: Map<Cmp.Feature, List<String>>)
}
