package se.synenia.media.reader.database

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import se.synenia.domain.model.Title
import se.synenia.domain.model.net.jsonrpc.TitlesRequestParams
import se.synenia.media.reader.titlemanager.TitleManagerImpl
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.media.reader.utils.RepositoryFactory
import timber.log.Timber

/** The titles (publications) the backend offers, kept in memory once loaded. */
object TitleCache {

    /**
     * No value until the first successful load. Late observers get the last list.
     */
    private val titles = BehaviorSubject.create<List<Title>>()

    fun observeTitles(): Observable<List<Title>> = titles.hide()

    fun getTitle(titleId: Int): Title? = titles.value?.firstOrNull { it.id == titleId }

    /**
     * Loads the titles unless they are loaded and no reload is forced, then calls back on the main
     * thread with whether the titles are there and the titles.
     */
    fun update(force: Boolean, callback: (Boolean, List<Title>) -> Unit) {
        val loaded = titles.value
        // Here the callback runs at once on the caller's thread, not necessarily the main one.
        if (!force && loaded != null) {
            callback(true, loaded)
            return
        }
        // 0 when the user has no selected title.
        val preferredTitleId = (TitleManagerImpl.getInstance().getUserTitle() as? UserTitleSelection.Selected)?.titleId ?: 0
        RepositoryFactory.obtainRepo().requestTitles(TitlesRequestParams(preferredTitleId))
            .firstElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (result.indicatesSuccess()) titles.onNext(result.data)
                // A failed result keeps the earlier titles and passes them, or an empty list, with
                // false.
                callback(result.indicatesSuccess(), titles.value.orEmpty())
            }, {
                Timber.w(it, "The titles could not be loaded")
                callback(false, titles.value.orEmpty())
            })
    }
}
