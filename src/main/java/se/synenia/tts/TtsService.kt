package se.synenia.tts

import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import androidx.media.MediaBrowserServiceCompat

/** The app's audio service, played through its media session. */
class TtsService : MediaBrowserServiceCompat() {

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?) = BrowserRoot(ROOT_ID, null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaBrowserCompat.MediaItem>>) = result.sendResult(mutableListOf())

    companion object {
        private const val ROOT_ID = "root"
        private var currentPosition: () -> Long = { 0L }

        /** Position of the playing item in milliseconds. */
        @JvmStatic
        fun getCurrentAudioPosition(): Long = currentPosition()
    }
}
