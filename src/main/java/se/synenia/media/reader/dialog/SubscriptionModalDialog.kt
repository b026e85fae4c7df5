/*
 * Shows a fixed alert with the subscription title and message, and an OK button that only closes
 * it. newInstance builds a new instance, and TAG is a constant string naming the dialog.
 */
package se.synenia.media.reader.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import se.synenia.media.reader.R

/** Tells the user that the content needs a subscription. */
class SubscriptionModalDialog : DialogFragment() {

    /**
     * Because the alert is built inside a DialogFragment, the fragment manager recreates it after
     * a configuration change. A null listener on OK just dismisses the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.subscription_required_title)
            .setMessage(R.string.subscription_required_message)
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object {
        const val TAG = "SubscriptionModalDialog"

        @JvmStatic
        fun newInstance() = SubscriptionModalDialog()
    }
}
