/*
 * Incoming bridge call from the page. Its data stays a raw JsonObject, so the payload's shape need
 * not be known when the envelope is parsed.
 */
package se.synenia.media.reader.web.model

import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

internal data class JsBridgeRequest(
    @SerializedName("type")
    override val type: String?,
    @SerializedName("requestId")
    override val requestId: String?,
    @SerializedName("data")
    override val payload: JsonObject?,
) : JsBridgeMessage<JsonObject>
