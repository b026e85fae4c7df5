/*
 * Event message with no requestId, pairing a type string with optional outgoing data.
 */
package se.synenia.media.reader.web.model

import com.google.gson.annotations.SerializedName

data class JsBridgeEvent(
    @SerializedName("type")
    val type: String?,
    @SerializedName("data")
    val data: JsBridgeOutData?,
)
