package se.synenia.media.reader.ads.api

import io.reactivex.rxjava3.core.Observable
import se.synenia.domain.model.InterstitialAd
import se.synenia.domain.model.Repository
import se.synenia.domain.model.TitleInterstitialAd
import se.synenia.domain.model.net.DataResult

/** The interstitial ads of a title from the backend. */
class AdsApi(private val repository: () -> Repository) {

    /**
     * Asks the repository on every call. A result without data makes loadInterstitialAd complete
     * with no ad instead of failing.
     */
    fun loadInterstitialAds(titleId: Int): Observable<DataResult<TitleInterstitialAd>> =
        repository().requestInterstitialAds(titleId)

    /** The ad with that id among the title's ads; nothing when the title has no such ad. */
    fun loadInterstitialAd(titleId: Int, interstitialAdId: String): Observable<InterstitialAd> =
        loadInterstitialAds(titleId).concatMapIterable { result ->
            result.data?.ads.orEmpty().filter { it.id == interstitialAdId }
        }
}
