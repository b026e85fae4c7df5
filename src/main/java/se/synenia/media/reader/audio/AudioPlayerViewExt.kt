/*
 * Connects an AudioPlayerView to its AudioPlayerViewModel. Each button, seek and queue action on
 * the view is forwarded to a viewmodel method. Each uiState value is rendered through
 * updatePlayerModel. One-off events either show an error dialog or reset the view. Back presses go
 * to the player view first, and only fall through to the activity's other handlers when the view
 * does not consume them.
 */
package se.synenia.media.reader.audio

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.LifecycleOwner

import se.synenia.media.reader.R
import se.synenia.media.reader.base.R as BaseR
import se.synenia.media.reader.base.ui.contract.Font
import se.synenia.media.reader.base.ui.contract.FontWeight

import androidx.appcompat.app.AlertDialog

fun AudioPlayerView.setupAudioPlayer(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    viewmodel: AudioPlayerViewModel
) {
    setOnControlButtonClicked { viewmodel.controlButtonClicked() }
    setOnCloseButtonClicked { viewmodel.closeAudioButtonClicked() }
    setOnSkipBackClicked { viewmodel.skipBackClicked() }
    setOnSkipForwardClicked { viewmodel.skipForwardClicked() }
    setOnNextClicked { viewmodel.onSkipToNextClicked() }
    setOnPreviousClicked { viewmodel.onSkipToPreviousClicked() }
    setOnSeekToListener { position -> viewmodel.userChangedPosition(position) }
    setOnQueueItemDismissedListener { queueId -> viewmodel.queueItemRemoved(queueId) }
    setClearQueueListener { viewmodel.queueCleared() }
    setOnQueueItemClickedListener { queueId -> viewmodel.playSelectedQueueItem(queueId) }

    viewmodel.startObservingAudioState()
    viewmodel.uiState.observe(lifecycleOwner) { audioPlayerModel -> updatePlayerModel(audioPlayerModel) }
    // The event wrapper is destructured, and only its first component is matched.
    viewmodel.observeUiEvents().observe(lifecycleOwner) { (effect) ->
        when (effect) {
            AudioPlayerViewModel.ErrorPlayingAudio -> displayAudioErrorAlertDialog(context)
            AudioPlayerViewModel.ResetMiniPlayerStateEvent -> resetUiState()
        }
    }
}

fun AudioPlayerView.setupAudioPlayer(
    activity: ComponentActivity,
    viewmodel: AudioPlayerViewModel
) = this.setupAudioPlayer(activity, activity, viewmodel)

private fun displayAudioErrorAlertDialog(context: Context) {
    // Inflated without a parent because the dialog takes the view through setView.
    val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null)
    val titleLabel = dialogView.findViewById<TextView>(R.id.title_label)
    val messageLabel = dialogView.findViewById<TextView>(R.id.message_label)

    messageLabel.typeface = Font.LATO.getTypeface(context, FontWeight.REGULAR)
    messageLabel.setText(BaseR.string.connection_error_server_unavailable)
    // TextView.textSize takes sp.
    titleLabel.textSize = 10f

    val builder = AlertDialog.Builder(context)
    builder.setView(dialogView)
    // show() builds and displays the dialog and returns it, which the OK button needs in order to
    // dismiss it.
    val dialog = builder.show()
    dialogView.findViewById<View>(R.id.ok_button).setOnClickListener {
        dialog.dismiss()
    }
}

fun AudioPlayerView.setupBackPressHandling(
    activity: ComponentActivity
) {
    val callback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // A true result means the player view handled the press itself, so nothing else runs.
            if (this@setupBackPressHandling.onBackPressed()) {
                return
            }
            // Disable this callback so the dispatcher passes the press on to the remaining handlers.
            isEnabled = false
            // Sends the same press again after disabling, so it reaches the next enabled handler
            // or the default back behaviour, then enables this callback again for later presses.
            activity.onBackPressedDispatcher.onBackPressed()
            isEnabled = true
        }
    }
    // Registered with the activity as lifecycle owner, so the callback is removed when the
    // activity is destroyed.
    activity.onBackPressedDispatcher.addCallback(activity, callback)
}
