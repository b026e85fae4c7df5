package unnamed

/** A session; the ones that sync data also are a [DataSourceHolder]. */
interface SessionHolder

interface DataSourceHolder {
    val dataSource: SyncDataSource
}

/** Syncs data for a request. */
interface SyncDataSource {
    suspend fun sync(request: SyncRequest)
}

/**
 * Carries no values; requests differ only by offset.
 */
class SyncParams

/** What to sync and from which offset. */
class SyncRequest(val params: SyncParams, val offset: Int)
