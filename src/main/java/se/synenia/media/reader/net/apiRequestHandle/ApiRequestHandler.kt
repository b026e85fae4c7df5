package se.synenia.media.reader.net.apiRequestHandle

import se.synenia.media.reader.utils.RepositoryFactory

/** Runs API jobs on the repository's network threads. */
object ApiRequestHandler {
    /**
     * This lets Java callers write ApiRequestHandler.postRequest(job).
     */
    @JvmStatic
    fun postRequest(job: Runnable) {
        RepositoryFactory.obtainRepo().postRequest(job)
    }
}
