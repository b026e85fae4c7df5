package se.synenia.media.reader.titlemanager

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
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

class TitleManagerImpl(
    private val repository: () -> Repository,
    private val userSelectedTitleSupported: Boolean
) : TitleManager {

    private val favoriteTitles = BehaviorSubject.createDefault(TitleManager.FavoriteTitles(Preferences.getFavoriteTitles()))
    private val userTitle = BehaviorSubject.createDefault<UserTitleSelection>(UserTitleSelection.NotSelected)

    override fun observeTitles(): Observable<List<Title>> = TitleCache.observeTitles()

    override fun favoriteTitlesStream(): Observable<TitleManager.FavoriteTitles> = favoriteTitles.hide()

    override fun observeUserTitle(): Observable<UserTitleSelection> = userTitle.hide()

    override fun getUserTitle(): UserTitleSelection = userTitle.value!!

    override fun supportsUserSelectedTitle(): Observable<Boolean> = Observable.just(userSelectedTitleSupported)

    override fun getFavoritesTransferList(): Observable<DataResult<FavoriteTransferList>> =
        repository().requestTitleTransferList()

    override fun transferFavorites(): Observable<DataResult<TransferredFavorites>> =
        repository().transferFavorites().doOnNext { result ->
            if (result.indicatesSuccess()) {
                Preferences.setFavoriteTitles(result.data.titleIds)
                favoriteTitles.onNext(TitleManager.FavoriteTitles(result.data.titleIds))
            }
        }

    companion object {
        private val shared by lazy {
            TitleManagerImpl({ RepositoryFactory.obtainRepo() }, FlavorConfigHolder.getFlavorConfig().supportsUserSelectedTitle)
        }

        @JvmStatic
        fun getInstance(): TitleManager = shared
    }
}
