/*
 * A Glide bitmap transformation that copies the image and paints two black gradients onto the
 * copy. Each gradient fades from a partly opaque shade at the top or bottom edge to transparent a
 * quarter of the height inward. All instances compare equal and share one cache key, so Glide
 * treats them as the same transformation in its caches.
 */
package se.synenia.media.reader.drawable

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Darkens the top and bottom quarter of an image, so light text and buttons stay readable on it. */
class TopBottomGradientTransformation : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // copy makes a new mutable ARGB_8888 bitmap, so the source bitmap is left unchanged.
        val result = toTransform.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(result)
        val height = result.height.toFloat()
        val shade = Color.argb(160, 0, 0, 0)
        val paint = Paint()
        // Example: for a 400-pixel-tall image, the top band runs from y 0 to 100 and the bottom
        // band from 300 to 400. Each band starts at alpha 160 of 255 at its edge and fades to
        // transparent inward.
        paint.shader = LinearGradient(0f, 0f, 0f, height / 4, shade, Color.TRANSPARENT, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, result.width.toFloat(), height / 4, paint)
        paint.shader = LinearGradient(0f, height * 3 / 4, 0f, height, Color.TRANSPARENT, shade, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, height * 3 / 4, result.width.toFloat(), height, paint)
        return result
    }

    override fun equals(other: Any?) = other is TopBottomGradientTransformation

    override fun hashCode() = ID.hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID.toByteArray())
    }

    private companion object {
        const val ID = "se.synenia.media.reader.drawable.TopBottomGradientTransformation"
    }
}
