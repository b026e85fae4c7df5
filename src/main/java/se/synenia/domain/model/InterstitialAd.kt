package se.synenia.domain.model

/** An ad shown after a page of a part; a script per orientation. */
class InterstitialAd(
    val id: String,
    val scriptPortrait: String?,
    val scriptLandscape: String?,
    val partName: String?,
    val pageNumber: Int,
)

/**
 * Defaults to no ads, so a title without ads needs no list.
 */
class TitleInterstitialAd(val titleId: Int, val ads: List<InterstitialAd> = emptyList())
