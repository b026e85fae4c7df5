/*
 * Shows a tab's label centred in large text. Create it through newInstance: the label travels in
 * the arguments bundle, so a recreated fragment still shows it.
 */
package se.synenia.media.reader.screens.startpage.adapter

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/** The page of a tab whose screen is not there: it shows the tab's label. */
class TabLabelFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            gravity = Gravity.CENTER
            textSize = 24f
            // requireArguments throws when the fragment was made without arguments.
            text = requireArguments().getString(ARG_LABEL)
        }

    companion object {
        private const val ARG_LABEL = "ARG_LABEL"

        fun newInstance(label: String): TabLabelFragment =
            TabLabelFragment().apply { arguments = bundleOf(ARG_LABEL to label) }
    }
}
