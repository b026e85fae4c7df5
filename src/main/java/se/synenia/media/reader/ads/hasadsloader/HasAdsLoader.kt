package se.synenia.media.reader.ads.hasadsloader

import io.reactivex.rxjava3.core.Observable
import se.synenia.domain.model.Repository

/** Whether a title shows ads: the app configuration lists the titles that do. */
class HasAdsLoader(private val repository: () -> Repository) {
    class HasAdsResult(val titleId: Int, val hasAds: Boolean)

    /**
     * Reads only the stored configuration. With none stored, every title counts as having no ads.
     */
    fun hasAds(titleId: Int): Observable<HasAdsResult> = Observable.fromCallable {
        HasAdsResult(titleId, repository().locallyStoredAppConfiguration()?.titlesWithAds.orEmpty().contains(titleId))
    }
}
