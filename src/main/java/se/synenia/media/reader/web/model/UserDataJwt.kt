package se.synenia.media.reader.web.model

import com.google.gson.annotations.SerializedName

/** The backend's signed token with the user's data (also for a user who is not logged in). */
data class UserDataJwt(
    @SerializedName("jwt")
    val jwt: String,
) : JsBridgeOutData
