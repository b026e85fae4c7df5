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

import unnamed.aj0
import unnamed.cn3
import unnamed.hv0
import unnamed.jc
import unnamed.k63
import unnamed.q16
import unnamed.qd2
import unnamed.rv3
import unnamed.u61
import unnamed.vx1
import unnamed.yu3

class HomePageViewModel(
    application: Application
): AutoDisposeViewModel(application) {

    private val appConfigurationManager: AppConfigurationManager = AppConfigurationManager.getInstance()
    private val titleManager: TitleManager = TitleManagerImpl.getInstance()
    private val uiModel = cn3(HomePageModel())

    private val uiEvents = cn3<UiOneTimeEvent<*>>()
    private val homePageStateObservable: yu3<HomePageModel>

    init {
        // The mapping receives only the config, favourites and user selection. A change in any of
        // the four streams rebuilds the model.
        val observeHomePage =
            yu3.h(
                appConfigurationManager.observeAppConfiguration,
                titleManager.observeTitles(),
                titleManager.favoriteTitlesStream(),
                titleManager.observeUserTitle(),
                vx1 { config: AppConfigResult.Success,
                      userTitles: List<Title>,
                      favouriteTitles: TitleManager.FavoriteTitles,
                      userPreferredTitle: UserTitleSelection ->
                    return@vx1 appConfigResultToHomePageModel(config, favouriteTitles, userPreferredTitle)
                }
            )
            .s(jc.a())
            .m({
                uiEvents.i(HideLoadingEvent(true))
            }, hv0.q, hv0.p)

        homePageStateObservable = rv3(observeHomePage)
    }

    private var uiStateSubscription: u61? = null

    override fun requestScope(): aj0 = qd2.a0(this)

    @SuppressLint("AutoDispose")
    fun subscribeForHomePageUiState() {
        // The subscription is created at most once while it is alive, so repeated calls do not
        // stack subscriptions. A new one is made only after disposal.
        if (uiStateSubscription == null || uiStateSubscription!!.isDisposed) {
            uiStateSubscription = homePageStateObservable.w({
                uiModel.i(it)
            }) {
                q16.f()
            }
        }
    }

    fun uiData(): k63 = uiModel

    fun uiEvents(): k63 = uiEvents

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
                // On a config error the last published model is kept, so the page is not blanked.
                // The default model is used only before any model exists.
                uiModel.d() ?: HomePageModel()
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Clearing the field after dispose lets a later subscribe call create a fresh
        // subscription.
        if (uiStateSubscription != null && !uiStateSubscription!!.isDisposed) {
            uiStateSubscription?.dispose()
            uiStateSubscription = null
        }
    }

    data class HideLoadingEvent(
        val shouldReset: Boolean
    ): UiOneTimeEvent<Boolean>(shouldReset)
}
