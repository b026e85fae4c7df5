package se.synenia.media.reader.thread

/**
 * A named background thread that runs queued jobs one after another. Jobs can be moved to the
 * front of the queue or taken out of it while they wait.
 */
abstract class WorkerThread(private val name: String) {

    fun interface OnJobRemovedListener {
        fun onJobRemoved(job: Runnable)
    }

    private val queue = ArrayDeque<Runnable>()
    private val lock = Object()
    private var thread: Thread? = null

    fun startThread() {
        synchronized(lock) {
            if (thread != null) return
            // A second start while a thread is set is ignored.
            thread = Thread({ runJobs() }, name).also { it.start() }
        }
    }

    /** Ends the thread after its running job; each job still queued is handed to [onDropped]. */
    fun stopThread(onDropped: (Runnable) -> Unit) {
        val dropped: List<Runnable>
        synchronized(lock) {
            // Clearing thread is the stop signal: the running loop sees it is no longer the
            // current thread and returns.
            thread = null
            dropped = queue.toList()
            queue.clear()
            lock.notifyAll()
        }
        // Called outside the lock.
        dropped.forEach(onDropped)
    }

    fun addLast(job: Runnable?) {
        if (job == null) return
        synchronized(lock) {
            queue.addLast(job)
            lock.notifyAll()
        }
    }

    /** Moves the queued jobs that [filter] matches to the front, keeping their order. */
    fun prioritize(filter: JobFilter?) {
        if (filter == null) return
        synchronized(lock) {
            val matching = queue.filter { filter.matches(it) }
            queue.removeAll(matching)
            // Adding in reverse to the front keeps their order: a, B, c, D with B and D matching
            // become B, D, a, c.
            matching.asReversed().forEach { queue.addFirst(it) }
        }
    }

    /** Takes the queued jobs that [filter] matches out of the queue and tells [listener] of each. */
    fun remove(filter: JobFilter?, listener: OnJobRemovedListener?) {
        if (filter == null) return
        val removed: List<Runnable>
        synchronized(lock) {
            removed = queue.filter { filter.matches(it) }
            queue.removeAll(removed)
        }
        // Called outside the lock.
        removed.forEach { listener?.onJobRemoved(it) }
    }

    private fun runJobs() {
        val self = Thread.currentThread()
        while (true) {
            val job = synchronized(lock) {
                // Waits in a loop against spurious wakeups; addLast and stopThread wake it.
                while (queue.isEmpty() && thread === self) lock.wait()
                // Also ends an old loop once a restart has set a new thread.
                if (thread !== self) return
                queue.removeFirst()
            }
            // Runs outside the lock, so jobs can be added, prioritised or removed meanwhile.
            job.run()
        }
    }
}
