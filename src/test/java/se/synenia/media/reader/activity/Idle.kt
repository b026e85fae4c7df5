package se.synenia.media.reader.activity

import android.os.Looper
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import org.junit.rules.ExternalResource
import org.orbitmvi.orbit.Orbit
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds: the app's work ends on background threads and the main thread. */
fun idleUntil(timeoutMillis: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!done()) {
        // A condition that never holds fails with "Timed out" after the limit (10 s by default)
        // instead of hanging the test.
        check(System.currentTimeMillis() < end) { "Timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        // Between 10 ms steps of looper time, the sleep lets background threads make progress in
        // real time.
        Thread.sleep(5)
    }
}

/**
 * For tests with a compose rule: the view models' containers run their intents on the main thread.
 * The rule's recomposer runs effects unconfined, so a state that a container sets on its worker thread
 * was collected and recomposed on that worker while the main thread laid out ("Detected multithreaded
 * access to SnapshotStateObserver"), or the rule's wait for idle hung behind a frame that the worker had
 * scheduled. In the app the recomposer hands such states to the main thread.
 */
class IntentsOnTheMainThread : ExternalResource() {
    /**
     * Orbit defaults are global, so after() resets them and tests without this rule keep the
     * default dispatcher.
     */
    override fun before() = Orbit.configureDefaults { eventLoopDispatcher = { Dispatchers.Main } }
    override fun after() = Orbit.resetDefaults()
}
