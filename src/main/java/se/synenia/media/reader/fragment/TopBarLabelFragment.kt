package se.synenia.media.reader.fragment

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import se.synenia.media.reader.thread.EventBus

/**
 * A page with a label in its top bar: the label given to the page, or a default. The page gets the
 * app's events (its onEventMainThread methods) while it exists.
 */
abstract class TopBarLabelFragment(@LayoutRes contentLayoutId: Int) : Fragment(contentLayoutId) {

    /**
     * A label passed in the arguments wins over the default.
     */
    fun getFragmentLabel(@StringRes defaultLabel: Int): CharSequence =
        arguments?.getString(ARG_EXTRA_LABEL) ?: getString(defaultLabel)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered from onCreate to onDestroy, so events also arrive while the fragment has no
        // view.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private companion object {
        const val ARG_EXTRA_LABEL = "ARG_EXTRA_LABEL"
    }
}
