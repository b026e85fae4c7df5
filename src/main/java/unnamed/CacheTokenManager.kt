package unnamed

import io.reactivex.rxjava3.core.Observable
import se.synenia.prenlyapi.api.PrenlyRestApi

/**
 * Holds the context token that the context-token-aware API's requests carry. The token is fetched
 * from [api] on first need and kept until [clearCacheTokenInfo].
 */
class CacheTokenManager(private val api: PrenlyRestApi) {

    /**
     * Volatile so a token kept on one thread is seen by others. There is no lock: requests made
     * before the first token arrives each fetch one, and the last kept wins.
     */
    @Volatile
    var contextToken: String? = null
        private set

    /** Emits the context token: the kept one, or a freshly fetched one that is then kept. */
    fun requestCacheTokenStream(): Observable<String> =
        contextToken?.let { Observable.just(it) } ?: api.contextToken().doOnNext { contextToken = it }

    fun clearCacheTokenInfo() {
        contextToken = null
    }
}
