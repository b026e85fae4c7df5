package se.synenia.media.reader

import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidApplication
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.bind
import org.koin.dsl.module
import se.synenia.domain.account.service.UserDataProvider
import se.synenia.domain.deeplinks.DeepLinkParser
import se.synenia.domain.model.OAuth2AuthorizationCode
import se.synenia.media.reader.ads.AdsManager
import se.synenia.media.reader.ads.api.AdsApi
import se.synenia.media.reader.ads.hasadsloader.HasAdsLoader
import se.synenia.media.reader.ads.storage.AdsStorage
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager
import se.synenia.media.reader.apprating.AppRatingManager
import se.synenia.media.reader.apprating.AppRatingStorage
import se.synenia.media.reader.apprating.PrenlyAppRatingManager
import se.synenia.media.reader.apprating.PrenlyAppRatingStorage
import se.synenia.media.reader.base.ssl.PrenlySSLConfigurationProvider
import se.synenia.media.reader.billing.BillingManager
import se.synenia.media.reader.issuemanager.PrenlyIssueManager
import se.synenia.media.reader.net.authorization.BaseAuthority
import se.synenia.media.reader.net.authorization.OAuthAuthority
import se.synenia.media.reader.podcastmanager.PodcastManager
import se.synenia.media.reader.screens.podcastbrowserpage.PodcastBrowserViewModel
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsArgs
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsViewModel
import se.synenia.media.reader.screens.podcastepisode.PodcastEpisodeViewModel
import se.synenia.media.reader.replica.screens.ReplicaViewModel
import se.synenia.media.reader.screens.replicaoverview.ReplicaOverviewViewModel
import se.synenia.media.reader.screens.startpage.StartPageViewModel
import se.synenia.media.reader.titlemanager.TitleManagerImpl
import se.synenia.media.reader.usermanager.UserManager
import se.synenia.media.reader.web.JavascriptBridge
import android.webkit.WebView
import se.synenia.media.reader.widget.startpage.PodcastStartPageViewModel
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import standin.PlayStoreBillingClient
import unnamed.ApiContext
import unnamed.AppSettings
import se.synenia.media.reader.audio.AudioPlayerViewModel
import se.synenia.media.reader.audio.DefaultExternalAudioDetailsProvider
import se.synenia.media.reader.audio.PrenlyArticleAudioDetailsProvider
import se.synenia.media.reader.audio.SharedPreferenceAudioQueueStorage
import unnamed.ArticleAudioDetailsProvider
import unnamed.AudioQueueStorage
import unnamed.ConfigProvider
import unnamed.ExternalAudioDetailsProvider
import unnamed.ReaderConfig
import unnamed.UserPreferences

/**
 * The app's one Koin module, written by hand in place of the annotation processor: every class
 * marked @Single/@Singleton/@Factory/@KoinViewModel and every type that is injected.
 */
val appModule = module {
    // Each single is built on its first resolution and reused afterwards. The one exception is the
    // rating manager, which is marked createdAtStart.
    single { ApiContext() }
    single { AppSettings() }
    single { ConfigProvider() }
    single { ReaderConfig() }
    single { PrenlySSLConfigurationProvider() }
    // The same UserManager instance also resolves when a UserDataProvider is requested.
    single { UserManager() } bind UserDataProvider::class
    // The object itself is registered as the UserPreferences singleton.
    single<UserPreferences> { RepositoryStorageUtilsProvider }
    // Koin holds whatever getInstance() returns. Code that calls getInstance() directly therefore
    // gets the same object as code that injects it.
    single { AppConfigurationManager.getInstance() }
    single { TitleManagerImpl.getInstance() }
    single { PrenlyIssueManager.getInstance() }
    single { DeepLinkParser() }
    // The sign-in module of the stored app configuration picks the authority.
    factory<BaseAuthority> {
        if (RepositoryFactory.obtainRepo().locallyStoredAppConfiguration()?.auth is OAuth2AuthorizationCode) {
            OAuthAuthority(get())
        } else {
            BaseAuthority(get())
        }
    }
    // The six get() calls are resolved by parameter type, so each of those types needs exactly one
    // definition in this module.
    viewModel { StartPageViewModel(androidApplication(), get(), get(), get(), get(), get(), get()) }
    // The audio player's view model and what the audio service resolves through Koin
    viewModel { AudioPlayerViewModel() }
    single { SharedPreferenceAudioQueueStorage(androidContext()) } bind AudioQueueStorage::class
    single { DefaultExternalAudioDetailsProvider(androidContext()) } bind ExternalAudioDetailsProvider::class
    // The podcast manager and the view models of the podcast screens and the start page's podcast strip
    single { PodcastManager(RepositoryFactory.obtainRepo()) }
    viewModel { PodcastBrowserViewModel(get()) }
    // The caller must pass a PodcastDetailsArgs through parametersOf, or resolution fails.
    viewModel { (podcast: PodcastDetailsArgs) -> PodcastDetailsViewModel(podcast, get()) }
    // The five parameters are taken by position in constructor order. The caller must pass all
    // five, in that order.
    viewModel { p -> PodcastEpisodeViewModel(p[0], p[1], p[2], p[3], p[4], get()) }
    viewModel { PodcastStartPageViewModel(get()) }
    // Purchases; the store's billing side is its stand-in (stubs/standin/PlayStore.kt).
    single { BillingManager(androidApplication()) { context, listener -> PlayStoreBillingClient(context, listener) } }
    // The store-rating prompt, watching the rating screens from the start.
    single<AppRatingStorage> { PrenlyAppRatingStorage(androidApplication()) }
    // Built when Koin starts instead of on first use, so the manager is watching the rating
    // screens from launch.
    single<AppRatingManager>(createdAtStart = true) { PrenlyAppRatingManager(androidApplication(), get(), get()) }
    // The replica reader's view model, and the ads manager that the application creates
    single { AdsManager(AdsApi { RepositoryFactory.obtainRepo() }, AdsStorage(), HasAdsLoader { RepositoryFactory.obtainRepo() }) }
    viewModel { (params: ReplicaViewModel.Params) -> ReplicaViewModel(params, get(), get()) }
    // The JavaScript bridge of a web page tab, for its page URL, WebView and navigation
    factory { (baseUrl: String, webView: WebView, navigationController: JavascriptBridge.NavigationController) ->
        JavascriptBridge(get(), RepositoryFactory.obtainRepo(), baseUrl, webView, navigationController)
    }
    single { PrenlyArticleAudioDetailsProvider() } bind ArticleAudioDetailsProvider::class
    // The replica overview's view model
    viewModel { ReplicaOverviewViewModel(androidApplication()) }
}
