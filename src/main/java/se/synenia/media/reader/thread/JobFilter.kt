package se.synenia.media.reader.thread

/** Picks the queued jobs of a [WorkerThread] that an operation applies to. */
fun interface JobFilter {
    /**
     * Called while the worker's queue is locked, so it should return quickly.
     */
    fun matches(job: Runnable): Boolean
}
