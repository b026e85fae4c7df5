package unnamed

import android.app.Activity
import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.compose.ui.platform.AbstractComposeView
import androidx.core.text.TextDirectionHeuristicCompat
import androidx.core.text.TextDirectionHeuristicsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.google.android.gms.tasks.Task
import java.security.MessageDigest
import java.util.Locale
import kotlin.math.cos

// The callback interfaces that SharedHelpers implements.

interface LocaleSource {
    fun defaultLocales(): LocaleSet

    fun localeFromTag(tag: String): LocaleWrapper
}

interface ResultMapper {
    fun wrapSupplier(o: Any?): Any?
}

interface DigestKeyUpdater {
    fun updateDigest(keyBytes: ByteArray, value: Any?, digest: MessageDigest)
}

interface DirectionResolver {
    /** 0 or 1 for the first strong direction among the first [count] characters, 2 if there is none. */
    fun resolveTextDirection(chars: CharSequence, count: Int): Int
}

interface CompositionDisposalStrategy {
    fun observeLifecycle(composeView: AbstractComposeView): DisposeCallback
}

interface TaskContinuation {
    fun extractBundle(result: Task<*>): Any?
}

interface InsetsTransformer {
    fun applyInsets(windowInsets: WindowInsetsWrapper, context: LayoutContext): WindowInsetsWrapper
}

interface ItemPredicate {
    fun test(o: Any?): Boolean
}

interface DescriptorErrorReporter {
    fun throwVisibilityError(descriptor: CallableDeclaration)

    fun throwIncompleteHierarchy(desc: NamedClassNode, missing: ArrayList<*>?)
}

interface IndexedEventListener {
    fun onEvent(p0: Int, p1: Any?)
}

interface CompletionCallback {
    fun execute()
}

interface StateCallback

interface SelectionCallback

interface LifecycleHook

interface RenderHook

interface ViewHook

interface ValueObserver

// Types that the SharedHelpers members take or return.

/** From API 29, sends each activity's lifecycle events to its lifecycle registry. */
class LifecycleCallbacks_InstallLifecycle : Application.ActivityLifecycleCallbacks {
    /**
     * The empty callbacks are intended: the pre and post variants carry the events.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    /**
     * Events are sent after the activity's own create, start and resume.
     */
    override fun onActivityPostCreated(activity: Activity, savedInstanceState: Bundle?) {
        SharedHelpers.dispatchLifecycleEvent(activity, Lifecycle.Event.ON_CREATE)
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityPostStarted(activity: Activity) {
        SharedHelpers.dispatchLifecycleEvent(activity, Lifecycle.Event.ON_START)
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPostResumed(activity: Activity) {
        SharedHelpers.dispatchLifecycleEvent(activity, Lifecycle.Event.ON_RESUME)
    }

    /**
     * Pause, stop and destroy are sent before the activity's own, mirroring the order of the
     * rising events.
     */
    override fun onActivityPrePaused(activity: Activity) {
        SharedHelpers.dispatchLifecycleEvent(activity, Lifecycle.Event.ON_PAUSE)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityPreStopped(activity: Activity) {
        SharedHelpers.dispatchLifecycleEvent(activity, Lifecycle.Event.ON_STOP)
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityPreDestroyed(activity: Activity) {
        SharedHelpers.dispatchLifecycleEvent(activity, Lifecycle.Event.ON_DESTROY)
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    companion object
}

/** Bit offsets of minHeight in packed constraints, by the 2-bit tag of the width field size. */
object ConstraintsMasks {
    /**
     * Indexed by a 2-bit tag, so there are exactly four entries.
     */
    @JvmField
    val minHeightOffsets = intArrayOf(18, 20, 17, 15)
}

/** Keeps the wrapper of the database that is open now. */
class DatabaseRefHolder {
    /**
     * Null while no database is open.
     */
    @JvmField
    var db: WrappedSqliteDatabase? = null
}

class WrappedSqliteDatabase(@JvmField val delegate: SQLiteDatabase)

object EmojiSupport {
    /**
     * Used only as a lock; only its identity matters.
     */
    @JvmField
    val LOCK = Any()
}

/** A card view as its rounded background drawable sees it. */
interface CardViewHolder {
    val background: Drawable
    val cardView: View

    fun setShadowPadding(left: Int, top: Int, right: Int, bottom: Int)
}

/** The rounded background of a card, with the shadow size kept in [padding]. */
abstract class RoundedCardDrawable : Drawable() {
    var padding = 0f
    var radius = 0f
    var insetForPadding = false
    var insetForRadius = true

    abstract fun updateBounds(bounds: Rect?)
}

/** Shadow space around a card; with corner padding the part of the corner outside the curve is added. */
object CardViewDimensions {
    /**
     * 1 - cos 45° ≈ 0.293 of the radius is the gap between a rounded corner and a square one. With
     * shadow 4 and radius 10, horizontal padding is 4 + 2.93 = 6.93 and vertical padding is 6 +
     * 2.93 = 8.93.
     */
    private val COS_45 = cos(Math.toRadians(45.0))
    /**
     * The vertical shadow is 1.5 times the horizontal one.
     */
    private const val SHADOW_MULTIPLIER = 1.5f

    @JvmStatic
    fun horizontalPadding(maxShadowSize: Float, cornerRadius: Float, addPaddingForCorners: Boolean): Float =
        if (addPaddingForCorners) (maxShadowSize + (1 - COS_45) * cornerRadius).toFloat() else maxShadowSize

    @JvmStatic
    fun verticalPadding(maxShadowSize: Float, cornerRadius: Float, addPaddingForCorners: Boolean): Float =
        if (addPaddingForCorners) {
            (maxShadowSize * SHADOW_MULTIPLIER + (1 - COS_45) * cornerRadius).toFloat()
        } else {
            maxShadowSize * SHADOW_MULTIPLIER
        }
}

class LocaleSet(val localeList: List<LocaleEntry>)

class LocaleEntry(val platformLocale: LocaleWrapper)

class LocaleWrapper(val javaLocale: Locale)

interface ValueSupplier<T> {
    fun supply(): T
}

object DirectionHeuristics {
    @JvmField
    val DEFAULT: TextDirectionHeuristicCompat = TextDirectionHeuristicsCompat.FIRSTSTRONG_LTR
}

/** A callable member whose visibility the reflection reader could not work out. */
interface CallableDeclaration

/** A class read by reflection, named in error messages. */
interface NamedClassNode {
    val name: Any
}

/** Stops what an observeLifecycle call started. */
fun interface DisposeCallback {
    fun dispose()
}

object ComposeLifecycleHelper {
    /** Disposes the view's composition when [lifecycle] is destroyed; the callback stops watching. */
    @JvmStatic
    fun installForLifecycle(view: AbstractComposeView, lifecycle: Lifecycle): DisposeCallback {
        // ON_DESTROY has already passed on a destroyed lifecycle, so the observer would never
        // dispose; fail at once instead.
        check(lifecycle.currentState > Lifecycle.State.DESTROYED) {
            "Cannot configure $view to disposeComposition at Lifecycle ON_DESTROY: $lifecycle is already destroyed"
        }
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) view.disposeComposition()
        }
        lifecycle.addObserver(observer)
        // Removing the observer only stops the later disposal; the composition is left as it is.
        return DisposeCallback { lifecycle.removeObserver(observer) }
    }
}

/** Holds what disposing must undo now: the attach listener first, the lifecycle observer once attached. */
class AttachListenerHolder {
    @JvmField
    var listener: DisposeCallback? = null
}

/** On attach, binds the view's composition to its lifecycle owner and removes itself. */
class AttachStateListener(
    private val view: AbstractComposeView,
    @Suppress("UNUSED_PARAMETER") id: Int,
    private val disposer: AttachListenerHolder,
) : View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
        // Throws when the attached tree has no lifecycle owner, and nothing is installed then.
        val owner = view.findViewTreeLifecycleOwner()
            ?: throw IllegalStateException("View tree for $view has no ViewTreeLifecycleOwner")
        // Replaces the attach-listener callback in the holder, so a later dispose removes the
        // lifecycle observer instead.
        disposer.listener = ComposeLifecycleHelper.installForLifecycle(view, owner.lifecycle)
        // Removed so that a re-attach does not install a second observer.
        view.removeOnAttachStateChangeListener(this)
    }

    override fun onViewDetachedFromWindow(v: View) {
    }
}

class RemoveListenerTask(
    @Suppress("UNUSED_PARAMETER") id: Int,
    private val view: View,
    private val listener: View.OnAttachStateChangeListener,
) : DisposeCallback {
    override fun dispose() = view.removeOnAttachStateChangeListener(listener)
}

class ViewDisposer(private val holder: AttachListenerHolder, @Suppress("UNUSED_PARAMETER") id: Int) : DisposeCallback {
    override fun dispose() {
        // Undoes whichever step is current, and does nothing before anything is set.
        holder.listener?.dispose()
    }
}

interface WindowInsetsWrapper

interface LayoutContext

class PlatformHooks {
    companion object
}
