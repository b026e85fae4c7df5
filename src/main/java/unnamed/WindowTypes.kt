package unnamed

import android.graphics.Insets as PlatformInsets
import android.os.Binder
import android.os.IBinder
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.view.Window
import android.view.WindowInsets
import androidx.core.graphics.Insets
import androidx.core.view.SoftwareKeyboardControllerCompat

/** Changes the look of the system bars of a window through the system UI flags of its decor view. */
@Suppress("DEPRECATION")
abstract class SystemBarController(
    @JvmField protected val window: Window,
    @JvmField protected val softwareKeyboardController: SoftwareKeyboardControllerCompat,
) {
    abstract fun setLightNavigationBars(light: Boolean)

    protected fun setSystemUiFlag(flag: Int) {
        val decorView = window.decorView
        // OR keeps the other flags as they are and sets only this one.
        decorView.systemUiVisibility = decorView.systemUiVisibility or flag
    }

    protected fun unsetSystemUiFlag(flag: Int) {
        val decorView = window.decorView
        // AND with the inverted flag clears just this flag.
        decorView.systemUiVisibility = decorView.systemUiVisibility and flag.inv()
    }
}

/** Platform window insets together with the per-type insets that a builder overrode. */
class WindowInsetsCompat private constructor(private val platformInsets: WindowInsets?) {
    @JvmField
    val impl = Impl()

    fun toWindowInsets(): WindowInsets? = platformInsets

    class Impl {
        /**
         * Null until a builder hands over per-type insets.
         */
        var overriddenInsets: Array<Insets>? = null
    }

    companion object {
        /**
         * view is not used; the insets are wrapped as given and may be null.
         */
        @JvmStatic
        fun create(view: View?, insets: WindowInsets?): WindowInsetsCompat = WindowInsetsCompat(insets)
    }
}

/** Builds a WindowInsetsCompat; the per-type insets in [insets] are handed to the result. */
abstract class WindowInsetsCompatBuilderImpl @JvmOverloads constructor(
    @JvmField protected val source: WindowInsetsCompat? = null,
) {
    @JvmField
    protected var insets: Array<Insets>? = null

    /** Per-type insets are not set on the platform builder: build() hands them to the result as they are. */
    protected fun applyInsetOverrides() {
    }

    abstract fun build(): WindowInsetsCompat

    abstract fun setSystemWindowInsets(insets: Insets)

    abstract fun setStableInsets(insets: Insets)

    abstract fun setSystemGestureInsets(insets: Insets)

    abstract fun setMandatorySystemGestureInsets(insets: Insets)

    abstract fun setTappableElementInsets(insets: Insets)
}

/** Calls of the platform WindowInsets.Builder (API 29). */
@Suppress("DEPRECATION")
object InsetsBuilderHelper {
    @JvmStatic
    fun newBuilder(): WindowInsets.Builder = WindowInsets.Builder()

    @JvmStatic
    fun newBuilder(insets: WindowInsets): WindowInsets.Builder = WindowInsets.Builder(insets)

    @JvmStatic
    fun setSystemWindowInsets(builder: WindowInsets.Builder, insets: PlatformInsets) {
        builder.setSystemWindowInsets(insets)
    }

    @JvmStatic
    fun setStableInsets(builder: WindowInsets.Builder, insets: PlatformInsets) {
        builder.setStableInsets(insets)
    }

    @JvmStatic
    fun setSystemGestureInsets(builder: WindowInsets.Builder, insets: PlatformInsets) {
        builder.setSystemGestureInsets(insets)
    }

    @JvmStatic
    fun setMandatorySystemGestureInsets(builder: WindowInsets.Builder, insets: PlatformInsets) {
        builder.setMandatorySystemGestureInsets(insets)
    }

    @JvmStatic
    fun setTappableElementInsets(builder: WindowInsets.Builder, insets: PlatformInsets) {
        builder.setTappableElementInsets(insets)
    }
}

/** A binder that is its own interface, so a caller in the same process gets the object itself back. */
abstract class UnusedAppRestrictionsServiceStub : Binder(), IInterface {
    override fun asBinder(): IBinder = this
}

/** Reads a FullSpanItem in the order that FullSpanItem.writeToParcel writes it. */
class FullSpanItemCreator(@Suppress("UNUSED_PARAMETER") id: Int) : Parcelable.Creator<FullSpanItem> {
    override fun createFromParcel(parcel: Parcel): FullSpanItem = FullSpanItem().apply {
        // Reads must follow the write order exactly; a change on either side shifts every later
        // field.
        position = parcel.readInt()
        gapDir = parcel.readInt()
        // Booleans travel as ints, with 1 meaning true.
        hasUnwantedGapAfter = parcel.readInt() == 1
        val spans = parcel.readInt()
        // A count of 0 or less leaves gapPerSpan as it was.
        if (spans > 0) {
            gapPerSpan = IntArray(spans).also { parcel.readIntArray(it) }
        }
    }

    override fun newArray(size: Int): Array<FullSpanItem?> = arrayOfNulls(size)
}
