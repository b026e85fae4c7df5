/*
 * Builds the home page UI state by combining app configuration, titles, favourite titles and the
 * user's title selection into a HomePageModel. The init block only assembles the stream. Nothing
 * runs until subscribeForHomePageUiState subscribes; after that, each new model is pushed into
 * uiModel on the main thread and exposed through uiData. Every combined emission also posts a
 * HideLoadingEvent on uiEvents, and onCleared disposes the subscription.
 */
package se.synenia.media.reader.screens.startpage

import android.annotation.SuppressLint
import android.app.Application

import se.synenia.domain.model.AppConfigResult
import se.synenia.domain.model.Title
import se.synenia.media.reader.activity.calculateStartPageWithTitlesChecksum
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager
import se.synenia.media.reader.screens.startpage.model.HomePageModel
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.media.reader.titlemanager.TitleManagerImpl
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.media.reader.utils.AutoDisposeViewModel
import se.synenia.media.reader.utils.UiOneTimeEvent

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import autodispose2.lifecycle.LifecycleScopes
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Function4
import timber.log.Timber

class HomePageViewModel(
    application: Application
): AutoDisposeViewModel(application) {

    private val appConfigurationManager: AppConfigurationManager = AppConfigurationManager.getInstance()
    private val titleManager: TitleManager = TitleManagerImpl.getInstance()
    private val uiModel = MutableLiveData(HomePageModel())

    private val uiEvents = MutableLiveData<UiOneTimeEvent<*>>()
    private val homePageStateObservable: Observable<HomePageModel>

    init {
        // combineLatest emits only after all four sources have emitted at least once. After that
        // it emits again whenever any source emits, using the latest value from each.
        val observeHomePage =
            Observable.combineLatest(
                appConfigurationManager.observeAppConfiguration,
                titleManager.observeTitles(),
                titleManager.favoriteTitlesStream(),
                titleManager.observeUserTitle(),
                Function4 { config: AppConfigResult.Success,
                      userTitles: List<Title>,
                      favouriteTitles: TitleManager.FavoriteTitles,
                      userPreferredTitle: UserTitleSelection ->
                    return@Function4 appConfigResultToHomePageModel(config, favouriteTitles, userPreferredTitle)
                }
            )
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // This runs before distinctUntilChanged, so the event is posted even when the new
                // model equals the previous one.
                uiEvents.value = HideLoadingEvent(true)
            }

        // Consecutive equal models are dropped, so uiModel is not set again with the same state.
        homePageStateObservable = observeHomePage.distinctUntilChanged()
    }

    private var uiStateSubscription: Disposable? = null

    override fun requestScope(): CompletableSource = LifecycleScopes.resolveScopeFromLifecycle(this)

    @SuppressLint("AutoDispose")
    fun subscribeForHomePageUiState() {
        // Guards against a second concurrent subscription, while a disposed one is replaced by a
        // fresh subscription.
        if (uiStateSubscription == null || uiStateSubscription!!.isDisposed) {
            uiStateSubscription = homePageStateObservable.subscribe({
                uiModel.value = it
            }) {
                // Errors are only logged. In RxJava the lambda subscription counts as disposed
                // after onError, so a later call to this method subscribes again.
                Timber.e(it)
            }
        }
    }

    fun uiData(): LiveData<HomePageModel> = uiModel

    fun uiEvents(): LiveData<UiOneTimeEvent<*>> = uiEvents

    private fun appConfigResultToHomePageModel(
            appConfigResult: AppConfigResult,
            favouriteTitles: TitleManager.FavoriteTitles,
            userPreferredTitle: UserTitleSelection
    ): HomePageModel {
        return when (appConfigResult) {
            is AppConfigResult.Success -> {
                HomePageModel(
                    appConfigResult.appConfig.startPage,
                    appConfigResult.appConfig.homeTabChecksum,
                    calculateStartPageWithTitlesChecksum(
                            appConfigResult.appConfig.homeTabChecksum,
                            favouriteTitles.favoriteTitleIds
                    ),
                    userPreferredTitle
                )
            }
            is AppConfigResult.Error -> {
                // On an error result the last published model is kept, or an empty HomePageModel
                // if none has been set yet.
                uiModel.value ?: HomePageModel()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Null or already disposed subscriptions are skipped.
        if (uiStateSubscription != null && !uiStateSubscription!!.isDisposed) {
            uiStateSubscription?.dispose()
            uiStateSubscription = null
        }
    }

    /**
     * A one-time UI event whose payload is shouldReset.
     */
    data class HideLoadingEvent(
        val shouldReset: Boolean
    ): UiOneTimeEvent<Boolean>(shouldReset)
}
