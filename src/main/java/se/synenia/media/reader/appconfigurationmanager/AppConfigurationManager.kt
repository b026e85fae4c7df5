package se.synenia.media.reader.appconfigurationmanager

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import se.synenia.domain.model.AppConfigResult
import se.synenia.domain.model.Repository
import se.synenia.media.reader.utils.RepositoryFactory

/**
 * Loads the app configuration through the repository (stored copy or server) and shares the
 * latest loaded one.
 */
class AppConfigurationManager(private val repository: () -> Repository) {

    /**
     * Holds successes only, so an error never replaces the last good configuration.
     */
    private val appConfigurationSubject = BehaviorSubject.create<AppConfigResult.Success>()

    /** The latest configuration that loaded; replayed to each new subscriber. */
    val observeAppConfiguration: Observable<AppConfigResult.Success> = appConfigurationSubject.hide()

    /** A forced request always asks the server; otherwise a fresh enough stored copy is used. */
    fun requestAppConfiguration(forcedFetch: Boolean): Observable<AppConfigResult> =
        Observable.fromCallable {
            // This is a blocking call, and subscribeOn below moves it to the io scheduler. Each
            // subscription calls it again.
            val result = repository().requestAppConfiguration(forcedFetch)
            if (result.indicatesSuccess()) {
                AppConfigResult.Success(result.data, forcedFetch, result.data.fetchedOnline)
            } else {
                AppConfigResult.Error(result.error, forcedFetch)
            }
        }
            .subscribeOn(Schedulers.io())
            .doOnNext { if (it is AppConfigResult.Success) appConfigurationSubject.onNext(it) }

    companion object {
        /**
         * Built on the first getInstance call and shared from then on. A manager made with the
         * constructor has its own subject.
         */
        private val shared by lazy { AppConfigurationManager { RepositoryFactory.obtainRepo() } }

        @JvmStatic
        fun getInstance(): AppConfigurationManager = shared
    }
}
