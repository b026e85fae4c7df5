package unnamed

import java.util.concurrent.atomic.AtomicBoolean

/** The crash reporter parts that a queued log write reads: its uncaught-exception handler and its log. */
class ReportController(@JvmField val exceptionHandler: UncaughtHandler?, @JvmField val logManager: LogManager)

/** Set while an uncaught exception is being handled; log writes wait until it is clear. */
class UncaughtHandler {
    /**
     * Atomic so a flag set on the crashing thread is seen by the threads that write logs.
     */
    @JvmField
    val handlingException = AtomicBoolean(false)
}

/** Holds the log that entries are written to now. */
class LogManager(@JvmField val currentLog: LogStore)

/** Stores log lines with their timestamps. */
fun interface LogStore {
    /**
     * A fun interface, so a lambda can stand in for a store.
     */
    fun writeEntry(timestamp: Long, message: String)
}
