/*
 * Writes every answer that carries data into AdsStorage before passing it on unchanged, so later
 * reads from the storage see what the backend last sent.
 */
package se.synenia.media.reader.ads.storage

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.core.ObservableTransformer
import se.synenia.domain.model.TitleInterstitialAd
import se.synenia.domain.model.net.DataResult

/** Stores the ads of each successful answer as it passes. */
class CacheAdsTransformer(private val adsStorage: AdsStorage) :
    ObservableTransformer<DataResult<TitleInterstitialAd>, DataResult<TitleInterstitialAd>> {
    /**
     * Answers without data, such as errors, pass without touching the storage.
     */
    override fun apply(upstream: Observable<DataResult<TitleInterstitialAd>>): ObservableSource<DataResult<TitleInterstitialAd>> =
        upstream.doOnNext { result -> result.data?.let { adsStorage.storeInterstitialAds(it) } }
}
