package se.synenia.media.reader.utils

import android.content.res.Resources
import android.view.View

object ViewUtils {
    /** Makes the view measure and lay itself out again, e.g. after its text changed width. */
    @JvmStatic
    fun enforceReLayout(view: View) {
        // forceLayout only marks this view; requestLayout also schedules the pass up the tree.
        view.forceLayout()
        view.requestLayout()
    }

    /** Converts dp to pixels at the screen's density. */
    @JvmStatic
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()
}
