/*
 * Failure reply to a bridge request: it repeats type and requestId and carries an Error under
 * "error" instead of "data".
 */
package se.synenia.media.reader.web.model

import com.google.gson.annotations.SerializedName

internal data class JsBridgeErrorResponse(
    @SerializedName("type")
    override val type: String?,
    @SerializedName("requestId")
    override val requestId: String?,
    @SerializedName("error")
    override val payload: Error,
) : JsBridgeMessage<JsBridgeErrorResponse.Error> {
    /**
     * Codes match the ERROR_CODE_ strings in JsBridgeMessages.kt, and message may stay null.
     */
    data class Error(
        @SerializedName("code")
        val code: String,
        @SerializedName("message")
        val message: String? = null
    )
}
