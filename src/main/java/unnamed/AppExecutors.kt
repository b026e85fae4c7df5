package unnamed

import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * The app's shared thread pools: one for network requests and one for requests that must not
 * wait behind them.
 */
class AppExecutors private constructor() {
    /**
     * With an unbounded queue neither pool grows past its core size; extra tasks wait in the queue
     * instead of adding threads.
     */
    val networkExecutor: Executor = ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, LinkedBlockingQueue())
    val immediateExecutor: Executor = ThreadPoolExecutor(1, 4, 30, TimeUnit.SECONDS, LinkedBlockingQueue())

    companion object {
        // Built on the first getInstance call; lazy's default synchronized mode makes that
        // once-only across threads.
        private val shared by lazy { AppExecutors() }

        @JvmStatic
        fun getInstance(): AppExecutors = shared
    }
}
