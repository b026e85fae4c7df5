/*
 * Successful reply to a bridge request: it repeats type and requestId and puts the result object
 * under the JSON key "data".
 */
package se.synenia.media.reader.web.model

import com.google.gson.annotations.SerializedName

internal data class JsBridgeDataResponse(
    @SerializedName("type")
    override val type: String?,
    @SerializedName("requestId")
    override val requestId: String?,
    @SerializedName("data")
    override val payload: JsBridgeOutData?,
) : JsBridgeMessage<JsBridgeOutData>
