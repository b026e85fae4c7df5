package se.synenia.media.reader.thread

import android.os.Handler
import android.os.Looper

/** Hands work to a thread: `Dispatch.async.main { }` runs the block later on the main thread. */
object Dispatch {
    val async = Async()

    class Async internal constructor() {
        // Tied to the main looper, so the block is posted even from the main thread and runs after
        // the current work.
        private val mainHandler = Handler(Looper.getMainLooper())

        fun main(block: () -> Unit) {
            mainHandler.post(block)
        }
    }
}
