package se.synenia.media.reader.replica.renderer

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import okhttp3.OkHttpClient
import okhttp3.Request
import se.synenia.domain.model.Media
import se.synenia.media.reader.utils.RepositoryFactory

/**
 * Stand-in for the replica page renderer (the product draws pages from the page files in
 * tiles): a tile here is the whole page, drawn as the page's image from the media host that the
 * app configuration names.
 */
object PageRenderer {
    private val client by lazy { OkHttpClient() }

    /** A job that loads the page image and hands it to [onRendered] on the main thread, unless cancelled first. */
    fun tileJob(media: Media, onRendered: (Bitmap) -> Unit): TileJob = object : TileJob {
        @Volatile private var cancelled = false

        override fun cancel() {
            cancelled = true
        }

        override fun run() {
            if (cancelled) return
            val host = RepositoryFactory.obtainRepo().locallyStoredAppConfiguration()?.mediaHost ?: return
            val url = media.url ?: return
            val bitmap = runCatching {
                client.newCall(Request.Builder().url(host.trimEnd('/') + "/" + url.trimStart('/')).build()).execute().use { response ->
                    response.body?.bytes()?.takeIf { response.isSuccessful }?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                }
            }.getOrNull() ?: return
            Handler(Looper.getMainLooper()).post { if (!cancelled) onRendered(bitmap) }
        }
    }
}
