/*
 * Describes where a tapped push notification leads, and is deserialized by Jackson from JSON into
 * either a deeplink target or a custom tab target. Both variants expose a single uri to open. The
 * custom tab variant also carries a base URI, and the pair is checked when it is constructed, so
 * an invalid payload never yields an instance.
 */
package se.synenia.media.reader.pushmessages.entity

import android.net.Uri

import com.fasterxml.jackson.annotation.JsonCreator
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.DEDUCTION)
@JsonSubTypes(
    JsonSubTypes.Type(NotificationDestinationTarget.Deeplink::class),
    JsonSubTypes.Type(NotificationDestinationTarget.CustomTab::class,)
)
sealed interface NotificationDestinationTarget {
    val uri: Uri

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class Deeplink @JsonCreator constructor(
        @JsonProperty("deeplink_url") override val uri: Uri
    ) : NotificationDestinationTarget

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class CustomTab @JsonCreator constructor(
        @JsonProperty("custom_tab") private val data: Data
    ) : NotificationDestinationTarget {
        val baseUri: Uri
            get() = data.baseUri
        override val uri: Uri
            get() = data.goToUri

        data class Data @JsonCreator constructor(
            @JsonProperty("base_url") val baseUri: Uri,
            @JsonProperty("goto_url") val goToUri: Uri
        ) {
            init {
                require(goToUri.isAbsolute) {
                    "Custom tab URI should be absolute. URI: '$goToUri'"
                }

                require(baseUri.host == goToUri.host) {
                    "Base '$baseUri' and goTo '$goToUri' URLs don't have the same FQDN"
                }
            }
        }
    }
}
