/*
 * Runs one sync on the holder's data source, with the given parameters and 0.
 */
package unnamed

suspend fun dataSyncCoroutine(sessionHolder: SessionHolder, syncParams: SyncParams) {
    val sdk = (sessionHolder as DataSourceHolder).dataSource
    sdk.sync(SyncRequest(syncParams, 0))
}
