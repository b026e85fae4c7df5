package se.synenia.media.reader.ads

import java.util.ArrayList

import se.synenia.domain.model.InterstitialAd
import se.synenia.domain.model.TitleInterstitialAd
import se.synenia.media.reader.ads.api.AdsApi
import se.synenia.media.reader.ads.hasadsloader.HasAdsLoader
import se.synenia.media.reader.ads.storage.AdsStorage
import se.synenia.media.reader.ads.storage.CacheAdsTransformer

import unnamed.E
import unnamed.by3
import unnamed.fi0
import unnamed.hi0
import unnamed.hv0
import unnamed.q16
import unnamed.rx3
import unnamed.si3
import unnamed.yu3
import unnamed.zi0

class AdsManager(
    private val adsApi: AdsApi,
    private val adsStorage: AdsStorage,
    private val hasAdsLoader: HasAdsLoader,
) {
    /**
     * Result order follows titles; titles with nothing stored are skipped, so an empty input or
     * empty storage gives an empty list.
     */
    suspend fun interstitialLocalAds(titles: List<Int>): List<TitleInterstitialAd> {
        val list = mutableListOf<TitleInterstitialAd>()
        titles.forEach {
            // First stored item, or null when nothing is stored for the title
            val ad = adsStorage.loadInterstitialAds(it).E(si3.FIRST_OR_DEFAULT)
            ad?.let {
                list.add(ad)
            }
        }
        return list
    }

    // Errors are logged and then swallowed
    fun clearOldItems(): fi0 = hi0(
        1,
        zi0(adsStorage.clearOldItems()) {
            q16.f()
        },
        hv0.s
    )

    /**
     * The stored ad is passed before the API request, and each source has its errors handled on
     * its own.
     */
    fun interstitialAd(titleId: Int, interstitialAdId: String): yu3<InterstitialAd> = yu3.k(
        adsStorage.loadInterstitialAd(interstitialAdId)
            .m({ q16.b() }, hv0.q, hv0.p),
        adsApi.loadInterstitialAd(titleId, interstitialAdId)
            .m({ q16.b() }, hv0.q, hv0.p)
    ).A()

    fun interstitialAds(titleId: Int): yu3<TitleInterstitialAd> = hasInterstitialAds(titleId)
        .j(LoadAdsTransformer())
        .A()

    private fun hasInterstitialAds(titleId: Int): yu3<HasAdsLoader.HasAdsResult> =
        hasAdsLoader.hasAds(titleId)
            .A()

    /**
     * Inner so it can reach the manager's adsStorage and adsApi.
     */
    inner class LoadAdsTransformer : by3<HasAdsLoader.HasAdsResult, TitleInterstitialAd> {
        // Runs the ads lookup only after hasAds has answered for the title.
        override fun apply(upstream: yu3<HasAdsLoader.HasAdsResult>): rx3<TitleInterstitialAd> =
            upstream.z { hasAdsResult ->
                val titleId = hasAdsResult.title
                // A title without ads yields an empty TitleInterstitialAd, and neither storage nor
                // the API is queried for it.
                if (!hasAdsResult.hasAds) yu3.q(TitleInterstitialAd(titleId)) else
                    yu3.k(
                        adsStorage.loadInterstitialAds(titleId)
                            .m({ q16.b() }, hv0.q, hv0.p),
                        adsApi.loadInterstitialAds(titleId)
                            .j(CacheAdsTransformer(adsStorage))
                            .r { it.data ?: TitleInterstitialAd(titleId, ArrayList()) }
                            .m({
                                it.toString()
                                q16.b()
                            }, hv0.q, hv0.p)
                    )
            }
    }
}
