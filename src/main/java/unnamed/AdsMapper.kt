/*
 * Maps an interstitial ads response to a TitleInterstitialAd for the title id given at
 * construction, as an RxJava map function.
 */
package unnamed

import io.reactivex.rxjava3.functions.Function
import se.synenia.domain.model.InterstitialAd
import se.synenia.domain.model.TitleInterstitialAd
import se.synenia.prenlyapi.api.model.InterstitialAdsResponseTO

/**
 * The interstitial ads of one title.
 */
class AdsMapper(private val titleId: Int) : Function<InterstitialAdsResponseTO, TitleInterstitialAd> {
    /**
     * A null ads list gives an empty list. Each ad keeps its id, portrait and landscape scripts,
     * part name and page number.
     */
    override fun apply(response: InterstitialAdsResponseTO) = TitleInterstitialAd(
        titleId,
        response.ads.orEmpty().map { InterstitialAd(it.id, it.scriptPortrait, it.scriptLandscape, it.partName, it.pageNumber) },
    )
}
