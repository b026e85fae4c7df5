package se.synenia.media.reader.pushmessages

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the start page learns of the push message the user tapped: its identity and texts, and the
 * base address of the custom tab it is to open in, if any.
 */
@Parcelize
data class PushMessageMetadata(
    val uid: String,
    val sentAt: String,
    val title: String?,
    val body: String,
    val customTabBaseUri: Uri?
) : Parcelable
