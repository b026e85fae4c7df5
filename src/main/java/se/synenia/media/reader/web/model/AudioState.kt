/*
 * Outgoing audio status: the internal id is left out of the JSON, and its unprefixed external form
 * is written under "id" instead.
 */
package se.synenia.media.reader.web.model

import com.google.gson.annotations.SerializedName

data class AudioState(
    @Transient
    val id: String, // This is the internal id
    @SerializedName("status")
    val status: String,
) : JsBridgeOutData {
    @SerializedName("id")
    val extId = audioIdToExternal(id)
}
