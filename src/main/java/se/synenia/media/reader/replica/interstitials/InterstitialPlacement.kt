package se.synenia.media.reader.replica.interstitials

import se.synenia.domain.model.InterstitialAd
import se.synenia.domain.model.TitleInterstitialAd

/** An interstitial ad placed after the page [pageNumber]. */
data class InterstitialPage(val ad: InterstitialAd, val pageNumber: Int)

/**
 * The title's ads that follow one of [pages] of the part [partName], in page order, less the
 * placements in [excluded].
 */
fun findAdForPage(
    titleAds: TitleInterstitialAd,
    partName: String,
    pages: List<Int>,
    excluded: List<InterstitialPage>,
): List<InterstitialPage> = pages.distinct().flatMap { page ->
    titleAds.ads.filter { it.partName == partName && it.pageNumber == page }.map { InterstitialPage(it, page) }
}.filter { it !in excluded }
