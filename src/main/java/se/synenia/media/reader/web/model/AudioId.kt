/*
 * Request payload holding only an audio id, which id returns in internal prefixed form.
 */
package se.synenia.media.reader.web.model

import com.google.gson.annotations.SerializedName

internal data class AudioId (
    @SerializedName("id")
    private val extId: String,
) : JsBridgeRequestData {
    val id get() = audioIdToInternal(extId)
}
