package se.synenia.media.reader.utils

import android.view.View
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import se.synenia.media.reader.activity.SyneniaReaderApplication
import timber.log.Timber

/** Shows snackbars on the activity that is currently in front. */
object SnackBarHelper {

    /** The newest snackbar until it shows: Material's manager holds one that waits for another only weakly. */
    private var waiting: Snackbar? = null

    fun showSnackBar(text: String) {
        make(text)?.show()
    }

    fun showSnackBarWithAction(text: String, actionText: String, action: () -> Unit) {
        // The action runs when the user taps the action text.
        make(text)?.setAction(actionText) { action() }?.show()
    }

    private fun make(text: String): Snackbar? {
        // Null when no activity is in front or it has no content view; the text is then only
        // logged.
        val root = SyneniaReaderApplication.getCurrentActivity()?.findViewById<View>(android.R.id.content)
        if (root == null) {
            Timber.w("No activity to show \"%s\" on", text)
            return null
        }
        return Snackbar.make(root, text, Snackbar.LENGTH_LONG).also { snackbar ->
            waiting = snackbar
            snackbar.addCallback(object : BaseTransientBottomBar.BaseCallback<Snackbar>() {
                override fun onShown(shown: Snackbar) {
                    // Cleared only if no newer snackbar has replaced it, so a later one stays
                    // referenced.
                    if (waiting === shown) waiting = null
                }
            })
        }
    }
}
