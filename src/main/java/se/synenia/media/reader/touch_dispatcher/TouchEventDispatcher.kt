package se.synenia.media.reader.touch_dispatcher

import android.app.Activity
import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

/** What happens to a gesture that starts on a view. */
enum class StandardAction {
    /** The view gets the gesture as usual. */
    ACCEPT,
    /** The view gets the gesture and its parents may not take it over. */
    STEAL_FROM_PARENTS,
    /** The view is passed over, as if the gesture started on what lies under it. */
    IGNORE
}

/** The action for a view by its id; views without one get the default action. */
class DefaultReceiverFilter(private val defaultAction: StandardAction) {
    private val actions = HashMap<Int, StandardAction>()

    /**
     * Sets the action for each id; a later call for the same id replaces the earlier action.
     */
    fun actionForIds(action: StandardAction, vararg ids: Int) {
        ids.forEach { actions[it] = action }
    }

    /**
     * A view without an id is looked up as View.NO_ID, so it only gets a set action if that id was
     * given one.
     */
    fun actionFor(view: View): StandardAction = actions[view.id] ?: defaultAction
}

/**
 * Decides, at the start of each gesture, which view of the activity receives it: the innermost view
 * under the finger that the filter does not ignore. A receiver (or a parent of it) set to
 * STEAL_FROM_PARENTS keeps the gesture when it can use it (it is clickable or can scroll), so its
 * parents do not intercept it.
 */
class TouchEventDispatcher(private val activity: Activity, private val filter: DefaultReceiverFilter) {
    /**
     * Decided on ACTION_DOWN and kept for the rest of that gesture.
     */
    private var stolen = false
    /**
     * Reused by every hit test rather than allocated per view.
     */
    private val rect = Rect()
    private val location = IntArray(2)

    /** Whether the gesture that [event] belongs to was taken by a view inside [root]. */
    fun isStolen(root: ViewGroup, event: MotionEvent): Boolean {
        // Only the down event picks the receiver; later events of the gesture return the same
        // answer.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            stolen = false
            // Raw coordinates, because receiverAt compares them with on-screen locations.
            var view = receiverAt(root, event.rawX.toInt(), event.rawY.toInt())
            // The receiver or the nearest of its parents that is set to steal, if it can use the gesture.
            while (view != null && view !== root && !stolen) {
                stolen = filter.actionFor(view) == StandardAction.STEAL_FROM_PARENTS &&
                    (view.isClickable || view.canScrollHorizontally(1) || view.canScrollHorizontally(-1))
                // Only the direct parent is asked; a ViewGroup passes the request on up its own
                // parents.
                if (stolen) view.parent?.requestDisallowInterceptTouchEvent(true)
                view = view.parent as? View
            }
        }
        return stolen
    }

    /**
     * Depth-first hit test that returns null when the view is hidden, ignored or not under (x, y).
     * An ignored group hides all its children too.
     */
    private fun receiverAt(view: View, x: Int, y: Int): View? {
        if (!view.isShown || filter.actionFor(view) == StandardAction.IGNORE) return null
        view.getLocationOnScreen(location)
        rect.set(location[0], location[1], location[0] + view.width, location[1] + view.height)
        if (!rect.contains(x, y)) return null
        if (view is ViewGroup) {
            // Last child first, since it is drawn on top.
            for (i in view.childCount - 1 downTo 0) {
                receiverAt(view.getChildAt(i), x, y)?.let { return it }
            }
        }
        // No child takes the point, so the view itself is the receiver.
        return view
    }
}
