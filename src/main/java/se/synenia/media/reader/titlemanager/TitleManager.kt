package se.synenia.media.reader.titlemanager

import io.reactivex.rxjava3.core.Observable
import se.synenia.domain.model.FavoriteTransferList
import se.synenia.domain.model.Title
import se.synenia.domain.model.TransferredFavorites
import se.synenia.domain.model.net.DataResult
import se.synenia.media.reader.titlemanager.model.UserTitleSelection

/** The titles, the user's favourite titles and the title the user reads. */
interface TitleManager {

    /**
     * Only the ids of the favourite titles.
     */
    class FavoriteTitles(val favoriteTitleIds: List<Int>)

    fun observeTitles(): Observable<List<Title>>

    fun favoriteTitlesStream(): Observable<FavoriteTitles>

    /**
     * Emits NotSelected while no title is chosen.
     */
    fun observeUserTitle(): Observable<UserTitleSelection>

    /**
     * The current choice, read without subscribing.
     */
    fun getUserTitle(): UserTitleSelection

    /** Stores the title the user chose to read. */
    fun setUserTitle(titleId: Int)

    /** Whether this flavour lets the user choose the one title to read. */
    fun supportsUserSelectedTitle(): Observable<Boolean>

    /** The favourites of the user's earlier installation next to the current ones. */
    fun getFavoritesTransferList(): Observable<DataResult<FavoriteTransferList>>

    /** Takes the earlier favourites over as the current ones. */
    fun transferFavorites(): Observable<DataResult<TransferredFavorites>>
}
