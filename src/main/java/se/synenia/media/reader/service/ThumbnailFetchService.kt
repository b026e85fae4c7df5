/*
 * Loads a media thumbnail as a bitmap with Glide and reports the result to a BitmapListener. The
 * URL is thumbnailUrl, else url. The listener gets either the bitmap together with the media
 * checksum, or a failure carrying the identifier.
 */
package se.synenia.media.reader.service

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.Media
import se.synenia.media.reader.activity.SyneniaReaderApplication

/** Loads the thumbnail of a media file of an issue (its thumbnail URL, else its URL) as a bitmap. */
object ThumbnailFetchService {
    interface BitmapListener {
        fun onThumbnailFetchFailed(identifier: IssueIdentifier?)

        fun onThumbnailFetched(identifier: IssueIdentifier?, checksum: String?, bitmap: Bitmap?)
    }

    @JvmStatic
    fun fetchThumbnail(identifier: IssueIdentifier?, media: Media, listener: BitmapListener) {
        // With both URLs null, the failure is reported at once on the caller's thread and nothing
        // is loaded.
        val url = media.thumbnailUrl ?: media.url ?: return listener.onThumbnailFetchFailed(identifier)
        Glide.with(SyneniaReaderApplication.context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) =
                listener.onThumbnailFetched(identifier, media.checksum, resource)

            // A failed load reports only the identifier; the error drawable is not passed on.
            override fun onLoadFailed(errorDrawable: Drawable?) = listener.onThumbnailFetchFailed(identifier)

            override fun onLoadCleared(placeholder: Drawable?) = Unit
        })
    }
}
