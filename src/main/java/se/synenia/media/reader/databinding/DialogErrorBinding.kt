/*
 * Holds the views of layout dialog_error, found by id in bind. inflate creates the layout with no
 * parent and binds its root, so the caller must still attach that root somewhere.
 */
package se.synenia.media.reader.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import se.synenia.media.reader.R

/** The views of layout dialog_error. */
class DialogErrorBinding private constructor(
    val root: View,
    val titleLabel: TextView,
    val messageLabel: TextView,
    val okButton: View,
    val cancelButton: View,
) {
    companion object {
        @JvmStatic
        fun bind(view: View) = DialogErrorBinding(
            view,
            view.findViewById(R.id.title_label),
            view.findViewById(R.id.message_label),
            view.findViewById(R.id.ok_button),
            view.findViewById(R.id.cancel_button),
        )

        /**
         * With a null parent, the root's layout parameters from the XML are not applied until the
         * view is added to a container.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.dialog_error, null, false))
    }
}
