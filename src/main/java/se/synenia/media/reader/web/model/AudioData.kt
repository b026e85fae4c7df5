/*
 * Audio item parsed by Gson from a web bridge request, with the id supplied by the page kept
 * private.
 */
package se.synenia.media.reader.web.model

import com.google.gson.annotations.SerializedName

data class AudioData(
    @SerializedName("id")
    private val extId: String,
    @SerializedName("audio_url")
    val audioUrl: String,
    @SerializedName("image_url")
    val imageUrl: String?,
    @SerializedName("title")
    val title: String,
    @SerializedName("description")
    val description: String,
    @SerializedName("duration")
    val duration: Int
) : JsBridgeRequestData {
    /**
     * Recomputed on each read, so a blank or already prefixed id comes back unchanged.
     */
    val id get() = audioIdToInternal(extId)
}
