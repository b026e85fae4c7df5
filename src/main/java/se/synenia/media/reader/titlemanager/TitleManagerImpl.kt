/*
 * Implements TitleManager with the title cache, the preferences and a repository. Titles come from
 * TitleCache. The chosen title is read and observed through the preferences, where a stored id of
 * 0 means no title is chosen. getInstance returns one instance, built lazily.
 */
package se.synenia.media.reader.titlemanager

import io.reactivex.rxjava3.core.Observable
import se.synenia.domain.model.FavoriteTransferList
import se.synenia.domain.model.Repository
import se.synenia.domain.model.Title
import se.synenia.domain.model.TransferredFavorites
import se.synenia.domain.model.net.DataResult
import se.synenia.media.reader.FlavorConfigHolder
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.utils.rxpreferences.RxPreferences

/**
 * The repository is a function that is called on each request instead of being obtained once. The
 * flag stays fixed for the instance's life.
 */
class TitleManagerImpl(
    private val repository: () -> Repository,
    private val userSelectedTitleSupported: Boolean
) : TitleManager {

    override fun observeTitles(): Observable<List<Title>> = TitleCache.observeTitles()

    // Favourites and the chosen title are kept in the preferences: every instance follows them.
    override fun favoriteTitlesStream(): Observable<TitleManager.FavoriteTitles> =
        RxPreferences(Preferences.getPreferences()).Preference(Preferences.FAVORITE_TITLES) { Preferences.getFavoriteTitles() }
            .asObservable().map { TitleManager.FavoriteTitles(it) }

    override fun observeUserTitle(): Observable<UserTitleSelection> =
        RxPreferences(Preferences.getPreferences()).Preference(Preferences.USER_TITLE_ID) { Preferences.getUserTitleId() }
            .asObservable().map { toUserTitle(it) }

    override fun getUserTitle(): UserTitleSelection = toUserTitle(Preferences.getUserTitleId())

    /**
     * Storing 0 makes later reads give NotSelected.
     */
    override fun setUserTitle(titleId: Int) = Preferences.setUserTitleId(titleId)

    /**
     * For example, 0 gives NotSelected and 12 gives Selected(12).
     */
    private fun toUserTitle(titleId: Int): UserTitleSelection =
        if (titleId == 0) UserTitleSelection.NotSelected else UserTitleSelection.Selected(titleId)

    override fun supportsUserSelectedTitle(): Observable<Boolean> = Observable.just(userSelectedTitleSupported)

    override fun getFavoritesTransferList(): Observable<DataResult<FavoriteTransferList>> =
        repository().requestTitleTransferList()

    /**
     * Only a successful result writes the transferred ids to the favourites preference that
     * favoriteTitlesStream reads. A failed result passes through and leaves the preferences
     * unchanged.
     */
    override fun transferFavorites(): Observable<DataResult<TransferredFavorites>> =
        repository().transferFavorites().doOnNext { result ->
            if (result.indicatesSuccess()) Preferences.setFavoriteTitles(result.data.titleIds)
        }

    companion object {
        /**
         * Built on the first getInstance call, so the flavour configuration must be readable by
         * then. By lazy's default mode synchronizes that first build.
         */
        private val shared by lazy {
            TitleManagerImpl({ RepositoryFactory.obtainRepo() }, FlavorConfigHolder.getFlavorConfig().supportsUserSelectedTitle)
        }

        @JvmStatic
        fun getInstance(): TitleManager = shared
    }
}
