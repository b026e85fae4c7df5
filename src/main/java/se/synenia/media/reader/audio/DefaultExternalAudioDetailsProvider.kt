package se.synenia.media.reader.audio

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri

import com.bumptech.glide.Glide

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

import org.koin.core.annotation.Single

import unnamed.BaseTarget
import unnamed.Executors
import unnamed.ExternalAudioDetailsProvider
import unnamed.Logger
import unnamed.RequestBuilder
import unnamed.RequestManager
import unnamed.Transition

@Single(binds = [ExternalAudioDetailsProvider::class])
class DefaultExternalAudioDetailsProvider(private val context: Context) : ExternalAudioDetailsProvider {

    /**
     * Suspends until the image loads or fails; cancelling the coroutine releases the request.
     */
    override suspend fun fetchThumbnail(url: String): Bitmap? = suspendCancellableCoroutine { continuation ->
        val requestManager = Glide.with(context)
        val requestBuilder = RequestBuilder(requestManager.s, requestManager, Bitmap::class.java, requestManager.x)
            .F(RequestManager.G)
            .let { requestBuilder: RequestBuilder<Bitmap> ->
                val uri: Uri = Uri.parse(url)
                requestBuilder.M(uri).let {
                    // Only android.resource URIs get the extra G step; other schemes use the M
                    // result as it is.
                    if ("android.resource" == uri.scheme) {
                        requestBuilder.G(it)
                    } else {
                        it
                    }
                }
            }
        requestBuilder.J(SuspendedTarget(requestManager, continuation), /* listener= */ null, requestBuilder, Executors.d)
    }

    class SuspendedTarget(
        private val requestManager: RequestManager,
        private val continuation: CancellableContinuation<Bitmap?>,
    ) : BaseTarget<Bitmap>() {
        /**
         * Registered at construction so a cancelled coroutine clears this target from the request
         * manager.
         */
        init {
            continuation.invokeOnCancellation {
                requestManager.a(this)
            }
        }

        override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap>?,
        ) {
            // The result is a copy made by copy(config, true), not the bitmap instance handed to
            // onResourceReady.
            val immutableBitmap = resource.copy(resource.config, true)
            continuation.resume(immutableBitmap)
        }

        /**
         * Nothing to release: the continuation has either resumed already or been cancelled.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
            // NO-OP
        }

        /**
         * Load failure surfaces to the caller as an exception rather than a null bitmap.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            Logger.e()
            continuation.resumeWithException(Exception("Failed to load external audio art"))
        }
    }
}
