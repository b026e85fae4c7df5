package unnamed

import se.synenia.domain.model.Repository

/**
 * Holds the process-wide repository once it is built.
 */
object RepositoryHolder {
    /**
     * Volatile so a repository set on one thread is seen by the others; null until it is built.
     */
    @Volatile
    @JvmField
    var instance: Repository? = null
}
