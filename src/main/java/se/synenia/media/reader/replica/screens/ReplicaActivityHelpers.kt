/*
 * Factory functions for ReplicaActivity: four of them hand their arguments to a helper and return
 * its result, and the last builds the action for a failed spread share.
 */
package se.synenia.media.reader.replica.screens

import android.app.ProgressDialog
import android.view.GestureDetector
import android.view.View
import androidx.appcompat.app.AlertDialog
import se.synenia.media.reader.base.R
import se.synenia.media.reader.databinding.DialogErrorBinding
import se.synenia.media.reader.event.error.CriticalErrorEvent
import se.synenia.media.reader.thread.EventBus

/**
 * The returned function's type matches ReplicaPagerAdapter's scrollPos: a pager position goes in,
 * and the edge a new spread fragment opens at comes out.
 */
internal fun adapterCallback(activity: ReplicaActivity): (Int) -> ReplicaSpreadFragment.ScrollPos = ScrollPosLambda(activity)

/**
 * Each call builds a new detector.
 */
internal fun createTapGestureDetector(activity: ReplicaActivity): GestureDetector = TapGestureDetectorLambda(activity).invoke()

internal fun createEventBus(): EventBus = EventBusLambda.invoke()

/**
 * A new handler is built for each event and run at once.
 */
internal fun onCriticalErrorEvent(event: CriticalErrorEvent, activity: ReplicaActivity) = CriticalErrorHandler(event, activity).handle()

/** When the link cannot be had: the progress dialog closes and the share error dialog opens. */
internal fun ReplicaActivity.shareSpreadFailureAction(pd: ProgressDialog): () -> Unit = {
    pd.dismiss()
    val errorBinding = DialogErrorBinding.inflate(layoutInflater)
    errorBinding.titleLabel.setText(R.string.share_spread_error_title)
    errorBinding.messageLabel.setText(R.string.share_spread_error_message)
    val dialog = AlertDialog.Builder(this).setView(errorBinding.root).show()
    errorBinding.okButton.setOnClickListener { dialog.dismiss() }
    errorBinding.cancelButton.visibility = View.GONE
}
