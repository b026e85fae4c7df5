package se.synenia.media.reader.utils

import android.view.View

object ViewUtils {
    /** Makes the view measure and lay itself out again, e.g. after its text changed width. */
    @JvmStatic
    fun enforeReLayout(view: View) {
        view.forceLayout()
        view.requestLayout()
    }
}
