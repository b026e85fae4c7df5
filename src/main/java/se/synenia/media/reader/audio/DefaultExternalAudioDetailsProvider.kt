/*
 * Loads an external audio cover image with Glide and bridges Glide's callbacks into a suspending
 * call. fetchThumbnail starts the request with a SuspendedTarget that holds the coroutine's
 * continuation. On success the call returns a copy of the bitmap, and on a load failure it throws.
 * If the coroutine is cancelled, the Glide request is cleared.
 */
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

import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import unnamed.ExternalAudioDetailsProvider
import unnamed.Logger

@Single(binds = [ExternalAudioDetailsProvider::class])
class DefaultExternalAudioDetailsProvider(private val context: Context) : ExternalAudioDetailsProvider {

    override suspend fun fetchThumbnail(url: String): Bitmap? = suspendCancellableCoroutine { continuation ->
        val requestManager = Glide.with(context)
        // The suspension ends only when the target resumes the continuation, or when the coroutine
        // is cancelled.
        requestManager.asBitmap().load(Uri.parse(url)).into(SuspendedTarget(requestManager, continuation))
    }

    class SuspendedTarget(
        private val requestManager: RequestManager,
        private val continuation: CancellableContinuation<Bitmap?>,
    ) : CustomTarget<Bitmap>() {
        /**
         * Registered when the target is built, so cancelling the coroutine at any point stops the
         * Glide load for this target.
         */
        init {
            continuation.invokeOnCancellation {
                requestManager.clear(this)
            }
        }

        override fun onResourceReady(
            resource: Bitmap,
            transition: Transition<in Bitmap>?,
        ) {
            // The copy is a new mutable bitmap. The caller keeps it instead of the resource Glide
            // manages.
            val immutableBitmap = resource.copy(resource.config, true)
            continuation.resume(immutableBitmap)
        }

        /**
         * Nothing to resume here: the continuation is finished by success, failure or
         * cancellation.
         */
        override fun onLoadCleared(placeholder: Drawable?) {
            // NO-OP
        }

        /**
         * The failure reaches the caller of fetchThumbnail as a thrown exception, not as a null
         * result.
         */
        override fun onLoadFailed(errorDrawable: Drawable?) {
            Logger.error()
            continuation.resumeWithException(Exception("Failed to load external audio art"))
        }
    }
}
