/*
 * Extends FrameLayout so a child can be sized and placed from a rectangle given in fractions of an
 * anchor view's size, such as a search highlight over a page; other children lay out as in a
 * normal frame. Touches go first to the layout's own touch listener unless the
 * TouchEventDispatcher reports the gesture stolen, and then to normal dispatch. The layout-params
 * overrides make every child carry MagicLayoutParams.
 */
package se.synenia.media.reader.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import se.synenia.media.reader.touch_dispatcher.TouchEventDispatcher

/**
 * A frame that places children given a rectangle relative to another view (in fractions of its
 * size, see [MagicLayoutParams.setRelativeTo]) and hands touches to its [TouchEventDispatcher].
 */
class MagicLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private var touchEventDispatcher: TouchEventDispatcher? = null
    /**
     * Kept because View offers no getter for its touch listener, and dispatchTouchEvent needs to
     * call it directly.
     */
    private var onTouchListener: OnTouchListener? = null

    fun setTouchEventDispatcher(dispatcher: TouchEventDispatcher) {
        touchEventDispatcher = dispatcher
    }

    override fun setOnTouchListener(listener: OnTouchListener?) {
        onTouchListener = listener
        super.setOnTouchListener(listener)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Without a dispatcher, touches follow FrameLayout's normal path.
        val dispatcher = touchEventDispatcher ?: return super.dispatchTouchEvent(event)
        // The layout's own listener sees the gesture first unless a child takes it for itself.
        if (!dispatcher.isStolen(this, event) && onTouchListener?.onTouch(this, event) == true) return true
        // Reached when the gesture is stolen or the listener did not consume the event.
        return super.dispatchTouchEvent(event)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // The normal frame layout runs first, then anchored children are measured again and moved
        // over their frame positions.
        super.onLayout(changed, left, top, right, bottom)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val params = child.layoutParams as? MagicLayoutParams ?: continue
            val anchor = params.relativeTo ?: continue
            val rect = params.rect ?: continue
            // Fractions scale by the anchor's size, e.g. left 0.25 on a 400px-wide anchor gives
            // 100px; the result is in this layout's coordinates and is not offset by the anchor's
            // own position.
            val l = (rect.left * anchor.width).toInt()
            val t = (rect.top * anchor.height).toInt()
            val r = (rect.right * anchor.width).toInt()
            val b = (rect.bottom * anchor.height).toInt()
            // Measured exactly at the computed size, e.g. fractions 0.1 to 0.3 on a 500px anchor
            // give 150 - 50 = 100px wide.
            child.measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY))
            child.layout(l, t, r, b)
        }
    }

    /**
     * This override and the next three ensure every child added here, from XML or with other
     * params, carries MagicLayoutParams.
     */
    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MagicLayoutParams(context, attrs)

    override fun generateDefaultLayoutParams(): LayoutParams = MagicLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

    override fun generateLayoutParams(lp: ViewGroup.LayoutParams): LayoutParams = MagicLayoutParams(lp)

    override fun checkLayoutParams(p: ViewGroup.LayoutParams?): Boolean = p is MagicLayoutParams
}

/** Layout params of [MagicLayout]: a child may be placed by a rectangle in fractions of another view's size. */
class MagicLayoutParams : FrameLayout.LayoutParams {
    constructor(width: Int, height: Int) : super(width, height)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(source: ViewGroup.LayoutParams) : super(source)

    /**
     * Set only together with rect through setRelativeTo; while either one is null, the child is
     * laid out as in a plain FrameLayout.
     */
    var relativeTo: View? = null
        private set
    var rect: RectF? = null
        private set

    /**
     * Does not request a layout; the new rectangle takes effect at the next layout pass.
     */
    fun setRelativeTo(view: View, rect: RectF) {
        relativeTo = view
        this.rect = rect
    }
}
