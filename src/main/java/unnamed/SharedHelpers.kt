/*
 * Holds static helpers, plus a class that stands in for many callback interfaces; several of its
 * overrides do nothing or return their input. Layout constraints are packed into one long: the
 * fixed-size helpers check for negative sizes and call createConstraints, which sizes each field
 * with bitsNeededForSize. Other helpers interpolate through a lookup table, install and dispatch
 * activity lifecycle events, cache a SQLiteDatabase wrapper per holder, build signature strings,
 * and delete text around the cursor without splitting surrogate pairs or emoji spans. Instance
 * methods update a card drawable and then its shadow insets, resolve text direction, tie a Compose
 * view to its lifecycle and unwrap task results.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_PARAMETER_TYPE")

package unnamed

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.Selection
import android.text.method.TransformationMethod
import android.util.Log
import android.view.inputmethod.InputConnection
import androidx.cardview.widget.CardView
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.AndroidComposeView
import androidx.emoji2.text.EmojiSpan
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ReportFragment
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.savedstate.SavedStateRegistryController
import androidx.savedstate.SavedStateRegistryOwner
import com.google.android.gms.tasks.Task
import java.io.IOException
import java.security.MessageDigest
import java.util.Locale
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sign
import org.json.JSONException
import org.json.JSONObject
import se.synenia.domain.account.service.UserDataProvider
import se.synenia.media.reader.database.RepositoryIssueCacheProvider
import se.synenia.media.reader.utils.ReaderAnalyticsProvider
import se.synenia.media.reader.utils.RepositoryCacheProvider
import se.synenia.media.reader.utils.RepositoryEventBusProvider
import se.synenia.media.reader.utils.RepositoryPackageInfoProvider
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.media.reader.utils.RepositoryTitleStorageUtilsProvider

/**
 * The class has no fields and no state, so every instance behaves the same; callers can pass one
 * wherever any of these interfaces is needed.
 */
class SharedHelpers : LocaleSource, ResultMapper, DigestKeyUpdater, DirectionResolver, CompositionDisposalStrategy,
    TaskContinuation, InsetsTransformer, ItemPredicate, DescriptorErrorReporter, IndexedEventListener,
    CompletionCallback, StateCallback, SelectionCallback, LifecycleHook, RenderHook, ViewHook, ValueObserver {

    companion object {
        /**
         * Global slot that starts as null; nothing in this class assigns it.
         */
        @JvmField
        var sharedInstance: SharedHelpers? = null

        /**
         * This and the eight constants below all come from the no-argument constructor, so they
         * behave the same and differ only by identity.
         */
        @JvmField
        val DEFAULT = SharedHelpers()

        @JvmField
        val EMPTY = SharedHelpers()

        @JvmField
        val NO_OP = SharedHelpers()

        @JvmField
        val IDENTITY = SharedHelpers()

        @JvmField
        val PASS_THROUGH = SharedHelpers()

        @JvmField
        val STATELESS = SharedHelpers()

        @JvmField
        val BASIC = SharedHelpers()

        @JvmField
        val PLAIN = SharedHelpers()

        @JvmField
        val SIMPLE = SharedHelpers()

        /**
         * Prefixes each signature with "java/util/<name>.". For example, name "List" with
         * "size()I" gives "java/util/List.size()I". A null name becomes the text "null".
         */
        @JvmStatic
        fun javaUtilSignatures(name: String?, vararg signatures: String): LinkedHashSet<String> =
            signaturesOf("java/util/$name", *signatures)

        @JvmStatic
        fun installLifecycleCallbacks(activity: Activity) {
            // On API 29 and above, the callbacks are also registered on the activity itself. The
            // report fragment below is still added on every API level.
            if (Build.VERSION.SDK_INT >= 29) {
                LifecycleCallbacks_InstallLifecycle.Companion.javaClass
                activity.registerActivityLifecycleCallbacks(LifecycleCallbacks_InstallLifecycle())
            }
            val manager = activity.fragmentManager
            // The tag lookup stops a second ReportFragment from being added when this runs again
            // for the same activity.
            if (manager.findFragmentByTag("androidx.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
                manager.beginTransaction()
                    .add(ReportFragment(), "androidx.lifecycle.LifecycleDispatcher.report_fragment_tag")
                    .commit()
                // Runs the commit now, so the fragment exists and can be found by its tag before
                // this method returns.
                manager.executePendingTransactions()
            }
        }

        // Maps a value through a lookup table: exact hits are returned directly, values in between are
        // interpolated linearly and values past the end are scaled by the last entry's ratio.
        @JvmStatic
        fun setAnchors(
            dx: Float,
            targetPositions: FloatArray,
            snapPositions: FloatArray
        ): Float {
            var output: Float
            val absSrc = abs(dx)
            // The table is searched by magnitude and sign restores the direction. A dx of 0 gives
            // a direction of 0, so the exact-hit and interpolation paths return 0.
            val direction = sign(dx)

            // binarySearch needs targetPositions sorted ascending, and snapPositions must be at
            // least as long. A miss returns -(insertion point) - 1. An empty table throws
            // ArrayIndexOutOfBoundsException on the extrapolation path.
            val index = targetPositions.binarySearch(absSrc)
            output = if (index >= 0) {
                direction * snapPositions[index]
            } else {
                val insertionPoint = -index - 1
                // True when the magnitude is past the last target. For example, targets [1, 2],
                // snaps [10, 40] and dx -3 give 40 / 2 * -3 = -60. The sign comes from dx itself
                // here.
                if (insertionPoint - 1 >= targetPositions.size - 1) {
                    val maxLength = targetPositions[targetPositions.size - 1]
                    val maxMagnitude = snapPositions[targetPositions.size - 1]
                    if (maxLength != 0.0f) {
                        maxMagnitude / maxLength * dx
                    } else {
                        0.0f
                    }
                } else {
                    val lowerBound: Float
                    val upperBound: Float
                    val lowerInput: Float
                    val upperInput: Float

                    // lowerInput and lowerBound hold the input ends of the interval, and
                    // upperBound and upperInput hold the outputs at those ends. Below the first
                    // target, it interpolates from (0, 0). For example, dx 0.5 with targets [1, 2]
                    // and snaps [10, 40] gives 5, and dx 1.5 gives 10 + 0.5 * 30 = 25.
                    if (insertionPoint - 1 == -1) {
                        lowerInput = 0.0f
                        lowerBound = targetPositions[0]
                        upperBound = 0.0f
                        upperInput = snapPositions[0]
                    } else {
                        lowerInput = targetPositions[insertionPoint - 1]
                        lowerBound = targetPositions[insertionPoint]
                        upperBound = snapPositions[insertionPoint - 1]
                        upperInput = snapPositions[insertionPoint]
                    }

                    // Two equal adjacent targets would divide by zero, so the factor becomes 0 and
                    // the output at the lower end is used.
                    val rangeFactor = if (lowerInput != lowerBound) {
                        (absSrc - lowerInput) / (lowerBound - lowerInput)
                    } else {
                        0.0f
                    }

                    // The factor is clamped to 0..1, so the result never leaves the two outputs
                    // being blended.
                    val interpolationFactor = max(0.0f, min(1.0f, rangeFactor))
                    val interpolatedValue = upperBound + interpolationFactor * (upperInput - upperBound)

                    direction * interpolatedValue
                }
            }
            return output
        }

        /**
         * Picks the first of 13, 15, 16 or 18 bits whose limit is above size. For example, 10000
         * gives 15 and 8191 also gives 15, because the tests are strict. Negative sizes get 13,
         * and 262143 or more throws.
         */
        @JvmStatic
        fun bitsNeededForSize(size: Int): Int {
            return when {
                size < 8191 -> 13
                size < 32767 -> 15
                size < 65535 -> 16
                size >= 262143 -> throw IllegalArgumentException("Can't represent a size of $size in Constraints")
                else -> 18
            }
        }

        @JvmStatic
        fun constructorSignatures(vararg parameterTypes: String): Array<String> {
            val list = ArrayList<String>(parameterTypes.size)
            for (parameterType in parameterTypes) {
                list.add("<init>($parameterType)V")
            }
            return list.toTypedArray()
        }

        @JvmStatic
        fun createStateController(owner: SavedStateRegistryOwner): SavedStateRegistryController =
            SavedStateRegistryController.create(owner)

        // Packs min/max width and height into one long; the width's bit size picks the layout of the fields.
        @JvmStatic
        fun createConstraints(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int): Long {
            // An unbounded maximum is stored as 0 and takes no bits, so the minimum decides the
            // field size instead.
            val heightValue = if (maxHeight == Int.MAX_VALUE) minHeight else maxHeight
            val heightBits = bitsNeededForSize(heightValue)
            val widthValue = if (maxWidth == Int.MAX_VALUE) minWidth else maxWidth
            val widthBits = bitsNeededForSize(widthValue)
            // Width and height fields must fit into 31 bits together. For example, a width of
            // 65535 needs 18 bits, so any height of 8191 or more (15+ bits) throws.
            if (heightBits + widthBits > 31) {
                throw IllegalArgumentException(
                    "Can't represent a width of $widthValue and height of $heightValue in Constraints"
                )
            }
            // This 2-bit code goes in bits 0-1, records which width size was chosen, and also
            // indexes minHeightOffsets.
            val focus: Long = when (widthBits) {
                13 -> 3L
                18 -> 1L
                15 -> 2L
                16 -> 0L
                else -> throw IllegalStateException("Should only have the provided constants.")
            }
            // Maximums are stored as value + 1 so that 0 can mean unbounded. For example, maxWidth
            // 100 is stored as 101.
            val maxWidthValue = if (maxWidth == Int.MAX_VALUE) 0 else maxWidth + 1
            val maxHeightValue = if (maxHeight != Int.MAX_VALUE) maxHeight + 1 else 0
            val minHeightOffset = ConstraintsMasks.minHeightOffsets[focus.toInt()]
            // Layout: the code in bits 0-1, minWidth from bit 2, maxWidth + 1 from bit 33,
            // minHeight at the looked-up offset, and maxHeight + 1 31 bits above that offset.
            return (maxWidthValue.toLong() shl 33) or
                (focus or (minWidth.toLong() shl 2)) or
                (minHeight.toLong() shl minHeightOffset) or
                (maxHeightValue.toLong() shl (minHeightOffset + 31))
        }

        @JvmStatic
        fun dispatchLifecycleEvent(activity: Activity, event: Lifecycle.Event) {
            // Only activities that expose a LifecycleRegistry get the event; anything else is
            // ignored silently.
            if (activity is LifecycleOwner) {
                val lifecycle = activity.lifecycle
                if (lifecycle is LifecycleRegistry) {
                    lifecycle.handleLifecycleEvent(event)
                }
            }
        }

        @JvmStatic
        fun fixedConstraints(width: Int, height: Int): Long {
            // The negative check happens here because createConstraints does not check sizes for
            // sign.
            if (width < 0 || height < 0) {
                throw IllegalArgumentException("width($width) and height($height) must be >= 0")
            }
            return createConstraints(width, width, height, height)
        }

        @JvmStatic
        fun fixedHeightConstraints(height: Int): Long {
            if (height < 0) {
                throw IllegalArgumentException("height($height) must be >= 0")
            }
            // Passing Int.MAX_VALUE as the maximum width leaves the width unbounded, which is
            // stored as 0.
            return createConstraints(0, Int.MAX_VALUE, height, height)
        }

        @JvmStatic
        fun fixedWidthConstraints(width: Int): Long {
            if (width < 0) {
                throw IllegalArgumentException("width($width) must be >= 0")
            }
            // Here the height is the unbounded side, and any width is fixed.
            return createConstraints(width, width, 0, Int.MAX_VALUE)
        }

        @JvmStatic
        fun getTriggerName(tableName: String, triggerType: String): String =
            "`room_table_modification_trigger_${tableName}_$triggerType`"

        @JvmStatic
        fun getWrappedDb(refHolder: DatabaseRefHolder, sqLiteDatabase: SQLiteDatabase): WrappedSqliteDatabase {
            // Reuses the holder's wrapper while it still wraps this exact SQLiteDatabase and
            // replaces it otherwise. The nullable cast lets an empty holder fall through, but a
            // non-null value of another type throws ClassCastException.
            var wrapped = refHolder.db as WrappedSqliteDatabase?
            if (wrapped == null || wrapped.delegate != sqLiteDatabase) {
                wrapped = WrappedSqliteDatabase(sqLiteDatabase)
                refHolder.db = wrapped
            }
            return wrapped
        }

        // Deletes text around a collapsed selection; with utf16 set the lengths count code points and
        // a broken surrogate pair aborts the deletion. Only acts when a span lies in the range.
        @JvmStatic
        fun deleteSurroundingUtf16(
            connection: InputConnection?,
            editable: Editable?,
            beforeLength: Int,
            afterLength: Int,
            utf16: Boolean
        ): Boolean {
            val emojiLock = EmojiSupport.LOCK
            // Null arguments or negative lengths return false without touching the text.
            if (editable == null || connection == null || beforeLength < 0 || afterLength < 0) {
                return false
            }
            var selectionStart = Selection.getSelectionStart(editable)
            var selectionEnd = Selection.getSelectionEnd(editable)
            // Only a collapsed cursor is handled. A ranged selection, or no selection at all,
            // returns false.
            if (selectionStart == -1 || selectionEnd == -1 || selectionStart != selectionEnd) {
                return false
            }
            var endIter = selectionEnd
            if (utf16) {
                // Walks backwards, counting code points. A low surrogate sets insideSurrogate, and
                // the next char must then be its high surrogate. For example, beforeLength 1 with
                // an emoji before the cursor moves selectionStart back by 2.
                var remainingChars = maxOf(beforeLength, 0)
                var insideSurrogate = false
                while (true) {
                    if (selectionStart < 0 || selectionStart > editable.length || remainingChars < 0) {
                        selectionStart = -1
                        break
                    }
                    if (remainingChars == 0) {
                        break
                    }
                    selectionStart--
                    if (selectionStart < 0) {
                        // Reaching the start in the middle of a pair fails. Otherwise it stops at
                        // 0, which deletes fewer code points than asked.
                        if (insideSurrogate) {
                            selectionStart = -1
                        } else {
                            selectionStart = 0
                        }
                        break
                    }
                    val currentChar = editable[selectionStart]
                    if (insideSurrogate) {
                        if (Character.isHighSurrogate(currentChar)) {
                            remainingChars--
                            insideSurrogate = false
                        } else {
                            selectionStart = -1
                            break
                        }
                    } else if (Character.isSurrogate(currentChar)) {
                        insideSurrogate = true
                        // A high surrogate met first on the way back means the cursor splits a
                        // pair, so the whole deletion is abandoned.
                        if (Character.isHighSurrogate(currentChar)) {
                            selectionStart = -1
                            break
                        }
                    } else {
                        remainingChars--
                    }
                }
                var remainingEndChars = maxOf(afterLength, 0)
                insideSurrogate = false
                // The forward walk mirrors the backward one: a high surrogate must be followed by
                // a low one before it counts as one code point.
                while (true) {
                    if (endIter < 0 || endIter > editable.length || remainingEndChars < 0) {
                        endIter = -1
                        break
                    }
                    if (remainingEndChars == 0) {
                        break
                    }
                    // The end of the text stops the walk early, unless it stops between the halves
                    // of a pair.
                    if (endIter >= editable.length) {
                        endIter = if (insideSurrogate) {
                            -1
                        } else {
                            endIter
                        }
                        break
                    }
                    val currentEndChar = editable[endIter]
                    if (insideSurrogate) {
                        if (Character.isLowSurrogate(currentEndChar)) {
                            remainingEndChars--
                            endIter++
                            insideSurrogate = false
                        } else {
                            endIter = -1
                            break
                        }
                    } else if (Character.isSurrogate(currentEndChar)) {
                        insideSurrogate = true
                        // A low surrogate right after the cursor means the cursor splits a pair.
                        if (Character.isLowSurrogate(currentEndChar)) {
                            endIter = -1
                            break
                        }
                        endIter++
                    } else {
                        remainingEndChars--
                        endIter++
                    }
                }
            } else {
                // Without utf16, the lengths count chars and are clamped to the bounds of the
                // text.
                selectionStart = maxOf(selectionStart - beforeLength, 0)
                endIter = minOf(selectionEnd + afterLength, editable.length)
            }

            if (selectionStart == -1 || endIter == -1) {
                return false
            }

            // Text is deleted only when an EmojiSpan overlaps the range. The range then grows to
            // cover each such span whole, so no emoji is partly deleted.
            val spans = editable.getSpans(selectionStart, endIter, EmojiSpan::class.java)
            var processed = false
            if (spans != null && spans.isNotEmpty()) {
                for (span in spans) {
                    val spanStart = editable.getSpanStart(span)
                    val spanEnd = editable.getSpanEnd(span)
                    selectionStart = minOf(spanStart, selectionStart)
                    endIter = maxOf(spanEnd, endIter)
                }
                selectionStart = maxOf(selectionStart, 0)
                endIter = minOf(endIter, editable.length)
                // The batch edit groups the delete into one edit on the connection.
                connection.beginBatchEdit()
                editable.delete(selectionStart, endIter)
                connection.endBatchEdit()
                processed = true
            }
            // False means nothing was deleted.
            return processed
        }

        @JvmStatic
        fun signaturesOf(internalName: String, vararg signatures: String): LinkedHashSet<String> {
            // LinkedHashSet keeps the order of the signatures and drops duplicates.
            val set = LinkedHashSet<String>()
            for (signature in signatures) {
                set.add("$internalName.$signature")
            }
            return set
        }

        @JvmStatic
        fun javaLangSignatures(name: String?, vararg signatures: String): LinkedHashSet<String> =
            signaturesOf("java/lang/$name", *signatures)
    }

    /**
     * Both arguments are ignored.
     */
    constructor(first: Int, second: Int)

    constructor(view: AndroidComposeView) {
        PlatformHooks.Companion.javaClass
    }

    /**
     * The values read are thrown away, so the only effect is that a missing or non-numeric key
     * throws JSONException. Type 28 checks the time pair and any other type checks the quantity
     * pair.
     */
    @Throws(JSONException::class)
    constructor(json: JSONObject, type: Int) {
        if (type != 28) {
            json.getInt("maximumQuantity")
            json.getInt("remainingQuantity")
        } else {
            json.getLong("startTimeMillis")
            json.getLong("endTimeMillis")
        }
    }

    constructor()

    /**
     * Always false; setEnabled below stores nothing, so this never changes.
     */
    val isEnabled: Boolean get() = false

    fun setAllCaps(allCaps: Boolean) {
    }

    override fun execute() {
    }

    fun setEnabled(enabled: Boolean) {
    }

    /**
     * The casts throw unless the holder carries a CardView and a RoundedCardDrawable. Bounds are
     * recomputed and redrawn only when the elevation or either card flag differs from the
     * drawable's copy.
     */
    fun setElevationAndPadding(holder: CardViewHolder, elevation: Float) {
        val drawable = holder.background as RoundedCardDrawable
        val compatPadding = (holder.cardView as CardView).useCompatPadding
        val cornerOverlap = (holder.cardView as CardView).preventCornerOverlap
        var needsUpdate = false
        // The elevation is kept in the drawable's padding field, which applyCardInsets reads back.
        if (elevation != drawable.padding) {
            drawable.padding = elevation
            needsUpdate = true
        }
        if (compatPadding != drawable.insetForPadding) {
            drawable.insetForPadding = compatPadding
            needsUpdate = true
        }
        if (cornerOverlap != drawable.insetForRadius) {
            drawable.insetForRadius = cornerOverlap
            needsUpdate = true
        }
        if (needsUpdate) {
            drawable.updateBounds(null)
            drawable.invalidateSelf()
        }
        // Runs on every call and after the drawable has been updated, because the insets are
        // computed from drawable.padding.
        applyCardInsets(holder)
    }

    fun clear() {
    }

    override fun onEvent(p0: Int, p1: Any?) {
    }

    fun applyCardInsets(holder: CardViewHolder) {
        // Without compat padding, the card gets no shadow padding at all.
        if (!(holder.cardView as CardView).useCompatPadding) {
            holder.setShadowPadding(0, 0, 0, 0)
            return
        }
        val drawable = holder.background as RoundedCardDrawable
        val r = drawable.padding
        val cornerRadius = drawable.radius
        val safeCorner = (holder.cardView as CardView).preventCornerOverlap
        // Rounded up so a fractional shadow size never gives too little padding. The same h and v
        // are used on opposite sides.
        val h = ceil(
            CardViewDimensions.horizontalPadding(
                r,
                cornerRadius,
                safeCorner
            ).toDouble()
        ).toInt()
        val v = ceil(
            CardViewDimensions.verticalPadding(
                r,
                cornerRadius,
                safeCorner
            ).toDouble()
        ).toInt()
        holder.setShadowPadding(h, v, h, v)
    }

    fun wrapTransformationMethod(
        innerMethod: TransformationMethod?
    ): TransformationMethod? {
        return innerMethod
    }

    /**
     * A one-entry list holding the JVM default locale at the time of the call.
     */
    override fun defaultLocales(): LocaleSet =
        LocaleSet(listOf(LocaleEntry(LocaleWrapper(Locale.getDefault()))))

    /**
     * The cast fails for null or for any value that is not a ValueSupplier.
     */
    override fun wrapSupplier(o: Any?): Any? =
        (o as ValueSupplier<*>).supply()

    override fun updateDigest(keyBytes: ByteArray, value: Any?, digest: MessageDigest) {
    }

    // Returns 0 or 1 for the first strong direction found in the first count characters, 2 if none.
    override fun resolveTextDirection(chars: CharSequence, count: Int): Int {
        // count must not exceed chars.length, and a count of 0 returns 2.
        var result = 2

        for (i in 0 until count) {
            val directionality = Character.getDirectionality(chars[i])
            val defaultHeuristic = DirectionHeuristics.DEFAULT
            when (directionality.toInt()) {
                // These are Character's left-to-right directionality codes, so 'a' (directionality
                // 0) returns 1. The next branch covers the right-to-left codes.
                0, 14, 15 -> {
                    result = 1
                }

                1, 2, 16, 17 -> {
                    result = 0
                }

                else -> {
                }
            }
            if (result != 2) break
        }

        return result
    }

    override fun throwVisibilityError(descriptor: CallableDeclaration) {
        // error always throws IllegalStateException, so this never returns.
        error("Cannot infer visibility for $descriptor")
    }

    override fun throwIncompleteHierarchy(desc: NamedClassNode, missing: ArrayList<*>?) {
        error("Incomplete hierarchy for class ${desc.name}, unresolved classes $missing")
    }

    override fun localeFromTag(tag: String): LocaleWrapper = LocaleWrapper(Locale.forLanguageTag(tag))

    override fun observeLifecycle(composeView: AbstractComposeView): DisposeCallback {
        // An attached view is bound right away to the lifecycle of its tree's owner. A detached
        // view gets an attach listener instead.
        if (composeView.isAttachedToWindow) {
            // A view that is attached but has no lifecycle owner in its tree throws.
            val currentLifecycleOwner = composeView.findViewTreeLifecycleOwner()
                ?: throw IllegalStateException("View tree for $composeView has no ViewTreeLifecycleOwner")
            return ComposeLifecycleHelper.installForLifecycle(
                composeView,
                currentLifecycleOwner.lifecycle
            )
        }
        val disposer = AttachListenerHolder()
        val listener = AttachStateListener(composeView, 0, disposer)
        composeView.addOnAttachStateChangeListener(listener)
        // The holder is created before the listener and filled in afterwards, because the listener
        // takes the holder and this task takes the listener.
        disposer.listener = RemoveListenerTask(12, composeView, listener)
        return ViewDisposer(disposer, 28)
    }

    override fun extractBundle(result: Task<*>): Any? {
        // A successful task returns its result cast to Bundle, and null is allowed.
        if (result.isSuccessful) {
            return result.result as Bundle?
        }
        // Level 3 is Log.DEBUG, so the failure is logged only when debug logging is on for the
        // "Rpc" tag.
        if (Log.isLoggable("Rpc", 3)) {
            val errorText = "${result.exception}"
            Log.d(
                "Rpc",
                StringBuilder(errorText.length + 22).append("Error making request: ").append(errorText).toString()
            )
        }
        // Every failure is rethrown as IOException "SERVICE_NOT_AVAILABLE", with the task's
        // exception as the cause.
        throw IOException(
            "SERVICE_NOT_AVAILABLE",
            result.exception
        )
    }

    override fun applyInsets(
        windowInsets: WindowInsetsWrapper,
        context: LayoutContext
    ): WindowInsetsWrapper = windowInsets

    fun identityFilters(filters: Array<InputFilter?>): Array<InputFilter?> = filters

    /**
     * Accepts every item, null included.
     */
    override fun test(o: Any?): Boolean = true

    fun updateTransformationMethod() {
    }
}
