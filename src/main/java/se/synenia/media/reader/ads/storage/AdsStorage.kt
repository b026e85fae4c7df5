/*
 * Keeps each title's interstitial ads in memory with the time they were stored. Reads ignore age,
 * and entries older than a day go only when clearOldItems runs.
 */
package se.synenia.media.reader.ads.storage

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.ConcurrentHashMap
import se.synenia.domain.model.InterstitialAd
import se.synenia.domain.model.TitleInterstitialAd

/** The interstitial ads last fetched per title, kept for a day. */
class AdsStorage(private val clock: () -> Long = System::currentTimeMillis) {
    private class Stored(val ads: TitleInterstitialAd, val storedAt: Long)

    private val stored = ConcurrentHashMap<Int, Stored>()

    fun storeInterstitialAds(ads: TitleInterstitialAd) {
        /**
         * A new fetch for the title replaces its previous entry and restarts its day.
         */
        stored[ads.titleId] = Stored(ads, clock())
    }

    /** The title's stored ads, or nothing when none are stored. */
    fun loadInterstitialAds(titleId: Int): Observable<TitleInterstitialAd> =
        Observable.fromIterable(listOfNotNull(stored[titleId]?.ads))

    /**
     * Emits at most one match, searched across all titles.
     */
    fun loadInterstitialAd(interstitialAdId: String): Observable<InterstitialAd> =
        Observable.fromIterable(stored.values.flatMap { it.ads.ads }.filter { it.id == interstitialAdId }.take(1))

    fun clearOldItems(): Completable = Completable.fromAction {
        // At clock 100,000,000 ms the cutoff is 13,600,000; entries stored earlier than that are
        // removed.
        val oldest = clock() - MAX_AGE_MILLIS
        stored.entries.removeIf { it.value.storedAt < oldest }
    }

    companion object {
        private const val MAX_AGE_MILLIS = 24 * 60 * 60 * 1000L
    }
}
