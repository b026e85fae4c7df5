/*
 * Combines interstitial ads kept in local storage with ones loaded from the API, always reading
 * storage first and the API second. For a title, a has-ads result decides between emitting a bare
 * ad object and loading ads from both sources in order. API ads pass through CacheAdsTransformer
 * with the storage before being emitted. Errors from either source are logged and turned into
 * completion, so the other source can still emit.
 */
package se.synenia.media.reader.ads

import java.util.ArrayList

import se.synenia.domain.model.InterstitialAd
import se.synenia.domain.model.TitleInterstitialAd
import se.synenia.media.reader.ads.api.AdsApi
import se.synenia.media.reader.ads.hasadsloader.HasAdsLoader
import se.synenia.media.reader.ads.storage.AdsStorage
import se.synenia.media.reader.ads.storage.CacheAdsTransformer

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer
import kotlinx.coroutines.rx3.awaitFirstOrNull
import timber.log.Timber

class AdsManager(
    private val adsApi: AdsApi,
    private val adsStorage: AdsStorage,
    private val hasAdsLoader: HasAdsLoader,
) {
    /**
     * Titles are awaited one after another in list order, so the result keeps that order; an empty
     * titles list gives an empty list.
     */
    suspend fun interstitialLocalAds(titles: List<Int>): List<TitleInterstitialAd> {
        val list = mutableListOf<TitleInterstitialAd>()
        titles.forEach {
            // First stored item, or null when nothing is stored for the title
            val ad = adsStorage.loadInterstitialAds(it).awaitFirstOrNull()
            ad?.let {
                list.add(ad)
            }
        }
        return list
    }

    // Errors are logged and then swallowed
    fun clearOldItems(): Completable = adsStorage.clearOldItems()
        .doOnError { Timber.w(it) }
        .onErrorComplete()

    /**
     * If the API returns an ad equal to the stored one, distinctUntilChanged drops it, so
     * subscribers see it once.
     */
    fun interstitialAd(titleId: Int, interstitialAdId: String): Observable<InterstitialAd> = Observable.concat(
        adsStorage.loadInterstitialAd(interstitialAdId)
            .doOnError { Timber.w(it) }.onErrorComplete(),
        adsApi.loadInterstitialAd(titleId, interstitialAdId)
            .doOnError { Timber.w(it) }.onErrorComplete()
    ).distinctUntilChanged()

    fun interstitialAds(titleId: Int): Observable<TitleInterstitialAd> = hasInterstitialAds(titleId)
        .compose(LoadAdsTransformer())
        .distinctUntilChanged()

    private fun hasInterstitialAds(titleId: Int): Observable<HasAdsLoader.HasAdsResult> =
        hasAdsLoader.hasAds(titleId)
            .distinctUntilChanged()

    /**
     * Inner so it can reach the manager's adsApi and adsStorage.
     */
    inner class LoadAdsTransformer : ObservableTransformer<HasAdsLoader.HasAdsResult, TitleInterstitialAd> {
        override fun apply(upstream: Observable<HasAdsLoader.HasAdsResult>): ObservableSource<TitleInterstitialAd> =
            upstream.concatMap { hasAdsResult ->
                val titleId = hasAdsResult.titleId
                // A title without ads yields TitleInterstitialAd(titleId) without touching storage
                // or the API; concatMap finishes each result's loads before starting the next.
                if (!hasAdsResult.hasAds) Observable.just(TitleInterstitialAd(titleId)) else
                    Observable.concat(
                        adsStorage.loadInterstitialAds(titleId)
                            .doOnError { Timber.w(it) }.onErrorComplete(),
                        adsApi.loadInterstitialAds(titleId)
                            .compose(CacheAdsTransformer(adsStorage))
                            .map { it.data ?: TitleInterstitialAd(titleId, ArrayList()) }
                            .doOnError { Timber.w(it) }.onErrorComplete()
                    )
            }
    }
}
