/*
 * Turns app-configuration results into start-page models and collects deep links, login redirects,
 * push-notification intents and tab requests into one stream of start-page destinations. Config
 * results are pushed into appConfigDataSubject, and appConfigData maps them and delivers them on
 * the main thread. The tab and custom-tab lookups read the first element of appConfigData, so they
 * wait until a config result has been pushed. Destinations are pushed into
 * startPageDestinationSubject and reach the view only through consumeStartPageDestination, which
 * listens only after a successful model. Other one-shot UI events are subjects exposed as hidden
 * main-thread observables, and every subscription here is tied to the view model's lifecycle
 * through autoDispose.
 */
package se.synenia.media.reader.screens.startpage

import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.IntentCompat
import androidx.lifecycle.viewModelScope
import autodispose2.autoDispose
import autodispose2.lifecycle.LifecycleScopes
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import io.reactivex.rxjava3.subjects.PublishSubject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.joda.time.LocalDate
import org.koin.android.annotation.KoinViewModel
import se.synenia.domain.deeplinks.DeepLinkParser
import se.synenia.domain.model.AppConfigResult
import se.synenia.domain.model.Destination
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.ReplicaDestination
import se.synenia.domain.model.ScreenDestination
import se.synenia.domain.model.TabDestination
import se.synenia.domain.model.startpage.TabPage as StartPageTabPage
import se.synenia.media.reader.ApplicationVariantConfiguration
import se.synenia.media.reader.FlavorConfigHolder
import se.synenia.media.reader.R
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.database.TitleCache
import se.synenia.media.reader.issuemanager.IssueManager
import se.synenia.media.reader.net.authorization.AuthorityFactory
import se.synenia.media.reader.pushmessages.PushDispatcherInstanceHolder
import se.synenia.media.reader.pushmessages.PushMessageMetadata
import se.synenia.media.reader.replica.screens.state.ReplicaSubDestination
import se.synenia.media.reader.reporting.Analytics
import se.synenia.media.reader.screens.startpage.effects.ShowFavoritesEffect
import se.synenia.media.reader.screens.startpage.model.TabPage
import se.synenia.media.reader.screens.startpage.model.startPageTabPagesFromDomainModels
import se.synenia.media.reader.service.issuedownloadservice.IssueDownloadService
import se.synenia.media.reader.titlemanager.TitleManager
import se.synenia.media.reader.titlemanager.getNewFavorites
import se.synenia.media.reader.titlemanager.hasNewFavorites
import se.synenia.media.reader.titlemanager.model.UserTitleSelection
import se.synenia.media.reader.utils.AutoDisposeViewModel
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.utils.SnackBarHelper
import se.synenia.media.reader.utils.rxpreferences.RxPreferences
import unnamed.Logger
import unnamed.ReaderConfig
import unnamed.UserPreferences

@KoinViewModel
class StartPageViewModel(
    application: Application,
    private val appConfigurationManager: AppConfigurationManager,
    private val titleManager: TitleManager,
    private val issueManager: IssueManager,
    private val deepLinkParser: DeepLinkParser,
    private val storageUtilsProvider: UserPreferences,
    private val notificationsPermissionProvider: ReaderConfig
) : AutoDisposeViewModel(application) {

    /**
     * Holds the application context rather than an activity's, and it is used only to read
     * snackbar strings during login handling.
     */
    @SuppressLint("StaticFieldLeak")
    private val context = application.applicationContext

    /**
     * Replays the latest config result to new subscribers, so firstElement lookups made after a
     * fetch get it at once; before the first result they wait.
     */
    private val appConfigDataSubject: BehaviorSubject<AppConfigResult> = BehaviorSubject.create()
    /**
     * Keeps the last destination; EmptyStartPageDestination is written into it as a "nothing
     * pending" marker.
     */
    private val startPageDestinationSubject: BehaviorSubject<StartPageDestination> = BehaviorSubject.create()

    /**
     * A null titlePage counts as disabled, so the title tab is then dropped. Error keeps its
     * throwable and forced-fetch flag, and Success carries the filtered tabs with the configured
     * colors and the default color resource.
     */
    private fun appConfigResultToStartPageModel(result: AppConfigResult): StartPageModel {
        return when (result) {
            is AppConfigResult.Error -> StartPageModel.Error(result.throwable, result.wasForcedFetch)
            is AppConfigResult.Success -> {
                val appConfig = result.appConfig
                StartPageModel.Success(
                    appConfig,
                    StartPageModel.Success.TabPagesModel(
                        toStartPageModelTabPages(appConfig.tabPages, result.appConfig.titlePage?.enabled == true),
                        appConfig.tabBarBackgroundColor,
                        R.color.tab_bar_default_color,
                        appConfig.tabBarSelectedTextColor
                    ),
                    result.wasForcedFetch
                )
            }
        }
    }

    /**
     * The map runs separately for each subscriber, on whatever thread pushed into the subject;
     * only delivery is moved to the main thread.
     */
    val appConfigData: Observable<StartPageModel> = appConfigDataSubject
        .hide()
        .map { appConfigResultToStartPageModel(it) }
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * Emits true whenever either a config model or a title-list update arrives; the value carries
     * nothing and only signals that the view should refresh.
     */
    val startPageViewUpdatedFlow: Observable<Boolean> = Observable.merge(
        appConfigData,
        titleManager.observeTitles().map { true }
    ).map { true }
        .observeOn(AndroidSchedulers.mainThread())

    /**
     * These PublishSubjects keep nothing, so an event pushed while no view is subscribed is lost.
     */
    private val reloadThumbnailsIfNeededSubject: PublishSubject<Any> = PublishSubject.create()
    val reloadThumbnailsIfNeededFlow: Observable<Any> = reloadThumbnailsIfNeededSubject.hide().observeOn(AndroidSchedulers.mainThread())

    private val openSelectedTitlePickerSubject: PublishSubject<Any> = PublishSubject.create()
    val openSelectedTitlePickerFlow: Observable<Any> = openSelectedTitlePickerSubject.hide().observeOn(AndroidSchedulers.mainThread())

    private val openShowInstructionsSubject: PublishSubject<Any> = PublishSubject.create()
    val openShowInstructionsFlow: Observable<Any> = openShowInstructionsSubject.hide().observeOn(AndroidSchedulers.mainThread())

    /**
     * Receives the result of shouldShowTitlePicker each time removeInstructionsPage is called.
     */
    private val removeInstructionsPageSubject: PublishSubject<Boolean> = PublishSubject.create()
    val removeInstructionsPageFlow: Observable<Boolean> = removeInstructionsPageSubject.hide().observeOn(AndroidSchedulers.mainThread())

    /**
     * A BehaviorSubject, so a consent status reached before the view subscribes is still
     * delivered.
     */
    private val displayConsentIntroSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()
    val displayConsentIntroFlow: Observable<Boolean> = displayConsentIntroSubject.hide().observeOn(AndroidSchedulers.mainThread())

    /**
     * Watches the "show_transfer_favorites" preference. When it is true, the flag is cleared first
     * so the transfer runs once per setting. Then the transfer list is requested: a successful
     * result with new favorites becomes a ShowFavoritesEffect for the user to confirm, while a
     * result without new favorites or a failed result transfers the titles directly and emits
     * nothing. switchMap drops the handling of an older list when a newer one arrives.
     */
    var showTransferFavoritesViewStream: Observable<ShowFavoritesEffect> = RxPreferences(Preferences.getPreferences())
        .getBoolean("show_transfer_favorites", false).asObservable()
        .observeOn(Schedulers.trampoline())
        .flatMap {
            if (it) {
                Preferences.setShowTransferFavorites(false)
                titleManager.getFavoritesTransferList()
                    .switchMap { favorites ->
                        if (favorites.indicatesSuccess()) {
                            if (favorites.data.hasNewFavorites()) {
                                val list = favorites.data.getNewFavorites()
                                Observable.just(ShowFavoritesEffect(list))
                            } else {
                                transferTitles()
                                Observable.empty<ShowFavoritesEffect>()
                            }
                        } else {
                            transferTitles()
                            Observable.empty()
                        }
                    }
            } else {
                Observable.empty<ShowFavoritesEffect>()
            }
        }.observeOn(AndroidSchedulers.mainThread())

    /**
     * Each result is pushed at once. An online result is pushed a second time after TitleCache
     * finishes updating, so subscribers rebuild with fresh title data.
     */
    fun fetchAppConfig(forcedFetch: Boolean) {
        appConfigurationManager.requestAppConfiguration(forcedFetch)
            .autoDispose(this)
            .subscribe(
                { appConfigResult ->
                    appConfigDataSubject.onNext(appConfigResult)
                    if (appConfigResult.fetchedOnline) {
                        TitleCache.update(true) { _, _ ->
                            appConfigDataSubject.onNext(appConfigResult)
                        }
                    }
                },
                { Logger.error() }
            )
    }

    /**
     * Marker meaning no pending destination; consumers filter it out.
     */
    data object EmptyStartPageDestination : StartPageDestination

    /**
     * For each successful config model, this subscribes to the destination subject. The
     * doOnSubscribe action runs before the BehaviorSubject replays its value, so the stored
     * destination is first overwritten by the empty marker. The filter drops that marker, which
     * means a destination already delivered is not replayed when another model arrives. Because
     * flatMap keeps earlier inner subscriptions, several can emit the same destination, and
     * distinctUntilChanged drops the consecutive repeats.
     */
    fun consumeStartPageDestination(): Observable<StartPageDestination> {
        return appConfigData
            .flatMap { startPageModel ->
                if (startPageModel is StartPageModel.Success) {
                    startPageDestinationSubject
                        .filter { it !is EmptyStartPageDestination }
                        .doOnSubscribe {
                            startPageDestinationSubject.onNext(EmptyStartPageDestination)
                        }
                } else {
                    Observable.empty()
                }
            }
            .distinctUntilChanged()
    }

    /**
     * The push decision runs only after sendReport completes; if it fails, andThen skips the
     * action. The custom push provider is enabled only when the user turned notifications on and
     * the permission is granted; otherwise it is disabled.
     */
    fun registerDeviceAndPushNotification() {
        RepositoryFactory.obtainRepo().sendReport()
            .andThen(Completable.fromAction {
                val shouldRegister = storageUtilsProvider.notificationsActivatedByUser && notificationsPermissionProvider.hasNotificationsPermission()
                val pushDispatcher = PushDispatcherInstanceHolder.pushMessagesDispatcher(RepositoryFactory.obtainRepo())
                if (shouldRegister) {
                    pushDispatcher.enableCustomPushProvider()
                } else {
                    pushDispatcher.disableCustomPushProvider()
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .autoDispose(this)
            .subscribe(
                { Logger.debug() },
                { Logger.error() }
            )
    }

    /**
     * Reports only whether title selection is supported, unlike shouldShowTitlePicker, which also
     * requires that no title is selected yet.
     */
    fun showTitlePicker(): Observable<Boolean> =
        this.titleManager.supportsUserSelectedTitle()
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Emits one value for each emission of shouldShowTitlePicker.
     */
    fun removeInstructionsPage() {
        shouldShowTitlePicker()
            .autoDispose(this)
            .subscribe {
                removeInstructionsPageSubject.onNext(it)
            }
    }

    /**
     * A retry always forces the fetch.
     */
    fun retryClicked() {
        fetchAppConfig(true)
    }

    /**
     * On the first app start the instructions are shown instead of the title picker. Later starts
     * open the picker only when selection is supported and nothing is selected.
     */
    fun pageLoad() {
        fetchAppConfig(false)
        if (!Preferences.hasAppStartedBefore()) {
            openShowInstructionsSubject.onNext(true)
        } else {
            shouldShowTitlePicker().autoDispose(this).subscribe { shouldShow ->
                if (shouldShow) {
                    openSelectedTitlePickerSubject.onNext(true)
                }
            }
        }
    }

    /**
     * getUserTitle is read again on every emission, so a selection made in between changes the
     * result.
     */
    private fun shouldShowTitlePicker(): Observable<Boolean> =
        this.titleManager.supportsUserSelectedTitle()
            .map { supported ->
                supported && titleManager.getUserTitle() is UserTitleSelection.NotSelected
            }

    /**
     * UNKNOWN tabs are always removed, and TITLE_PAGE tabs are removed unless displayTitlesPage is
     * set; order is kept. For example, [START, UNKNOWN, TITLE_PAGE, SETTINGS] with false gives
     * [START, SETTINGS]. Tab destinations use indices into this filtered list.
     */
    private fun toStartPageModelTabPages(tabPages: List<StartPageTabPage>, displayTitlesPage: Boolean): List<TabPage> {
        return startPageTabPagesFromDomainModels(
            tabPages
                .filterNot {
                    when (it.type) {
                        StartPageTabPage.TabPageType.UNKNOWN -> true
                        StartPageTabPage.TabPageType.TITLE_PAGE -> !displayTitlesPage
                        else -> false
                    }
                }
        )
    }

    /**
     * Runs on the IO dispatcher because the user-info request blocks.
     */
    private fun fetchUserInfo() {
        viewModelScope.launch(Dispatchers.IO) {
            if (shouldUserInfoBeUpdated()) {
                RepositoryFactory.obtainRepo().blockingRequestUserInfo()
            }
        }
    }

    private fun shouldUserInfoBeUpdated() =
        storedUserInfoIsOlderThanADay() || appVersionChangedSinceLastUserInfoWasFetched()

    /**
     * Compares with yesterday: a date from yesterday gives false, and one from two days ago gives
     * true.
     */
    private fun storedUserInfoIsOlderThanADay() = Preferences.getUserCheckDate().isBefore(LocalDate.now().minusDays(1))

    /**
     * The stored version code is widened to Long so it can be compared with the flavor's
     * versionCode.
     */
    private fun appVersionChangedSinceLastUserInfoWasFetched() =
        Preferences.getCachedUserInfoVersionCode().toLong() != FlavorConfigHolder.getFlavorConfig().versionCode

    /**
     * Returns true only for a VIEW intent whose URI's last path segment is one of the login or
     * logout redirect suffixes. Those intents are consumed even when login fails, so handleIntent
     * stops there. Any other intent returns false and goes on to further handling.
     */
    private fun handleLogin(intent: Intent) =
        if (intent.action == Intent.ACTION_VIEW) {
            val uri = intent.data
            val pathSegment = uri?.lastPathSegment

            if (uri != null && pathSegment != null) {
                Logger.debug()

                when (pathSegment) {
                    "login", ApplicationVariantConfiguration.authRedirectLoginPathSuffix -> {
                        // A missing or empty code shows the failure snackbar. The state may be
                        // null and is passed on unchanged.
                        val authCode = uri.getQueryParameter("code")
                        val state = uri.getQueryParameter("state")
                        if (authCode.isNullOrEmpty()) {
                            SnackBarHelper.showSnackBar(context.getString(se.synenia.media.reader.base.R.string.login_failed_general))
                        } else {
                            AuthorityFactory.getAuthority().handleLoginCodeFromRedirect(authCode, state)
                        }
                        true
                    }
                    ApplicationVariantConfiguration.authRedirectLogoutPathSuffix -> {
                        AuthorityFactory.getAuthority().handleLogoutSuccessFromRedirect()
                        true
                    }
                    "logout_error", ApplicationVariantConfiguration.authRedirectLogoutErrorPathSuffix -> {
                        SnackBarHelper.showSnackBar(context.getString(se.synenia.media.reader.base.R.string.logout_failed_general))
                        true
                    }
                    else -> false
                }
            } else false
        } else false

    /**
     * Each parsed destination becomes either a tab lookup, a replica fetch, a latest-issue lookup
     * or a screen destination pushed as is. Unknown ones are only logged.
     */
    private fun handleDeeplink(deepLink: Uri) {
        Logger.debug()

        deepLinkParser.parse(deepLink)
            .autoDispose(this)
            .subscribe(
                { destination ->
                    Logger.debug()

                    when (destination) {
                        is TabDestination -> {
                            // Maps each tab destination to its tab type, and handleTabTypeLink
                            // turns the type into an index.
                            handleTabTypeLink(
                                when (destination) {
                                    Destination.Home -> TabPage.TabPageType.START
                                    Destination.Titles -> TabPage.TabPageType.TITLE_PAGE
                                    Destination.Search -> TabPage.TabPageType.ARCHIVE
                                    Destination.Podcast -> TabPage.TabPageType.PODCASTS
                                    Destination.MyContent -> TabPage.TabPageType.MY_CONTENT
                                    Destination.Settings -> TabPage.TabPageType.SETTINGS
                                }
                            )
                        }
                        is ReplicaDestination -> {
                            // CollectiveWork and Overview set only a sub-destination, Spread sets
                            // only the page, Article sets both, and Publication sets neither.
                            // LatestPublication first resolves the newest issue of the title.
                            when (destination) {
                                is Destination.CollectiveWork -> {
                                    handleReplicaDestination(
                                        destination.issueIdentifier,
                                        ReplicaSubDestination.CollectiveWork
                                    )
                                }
                                is Destination.ReplicaOverview -> {
                                    handleReplicaDestination(
                                        destination.issueIdentifier,
                                        ReplicaSubDestination.Overview
                                    )
                                }
                                is Destination.ReplicaSpread -> {
                                    handleReplicaDestination(
                                        destination.issueIdentifier,
                                        null
                                    ) { specifier ->
                                        specifier.setPage(
                                            destination.spreadNumber,
                                            destination.pageNumbers
                                        )
                                    }
                                }
                                is Destination.Article -> {
                                    handleReplicaDestination(
                                        destination.issueIdentifier,
                                        ReplicaSubDestination.Article(destination.articleId)
                                    ) { specifier ->
                                        specifier.setArticleId(destination.articleId)
                                    }
                                }
                                is Destination.Publication -> {
                                    handleReplicaDestination(
                                        destination.issueIdentifier,
                                        null,
                                    )
                                }
                                is Destination.LatestPublication -> {
                                    openLatestIssue(destination.titleId)
                                }
                                else -> {}
                            }
                        }
                        is ScreenDestination -> {
                            startPageDestinationSubject.onNext(StartPageDestination.Screen(destination))
                        }
                        Destination.Unknown -> {
                            Logger.info()
                        }
                    }
                },
                { Logger.error() }
            )
    }

    /**
     * Uses only the first config model, and does nothing if that model is not a Success. It picks
     * the first CUSTOM tab whose configured URL parses to a URI equal to baseUri; any parsing
     * failure counts as no match. The full uri, which may be null, is passed along with that tab's
     * index.
     */
    private fun handleCustomTabLink(baseUri: Uri, uri: Uri?) {
        Logger.debug()

        appConfigData
            .firstElement()
            .ofType(StartPageModel.Success::class.java)
            .map { it.tabPagesModel.tabPages }
            .autoDispose(this)
            .subscribe(
                {
                    it.withIndex()
                        .firstOrNull { (_, tabPage) ->
                            tabPage.type == TabPage.TabPageType.CUSTOM &&
                                runCatching { Uri.parse(tabPage.customTabProperties?.url) }
                                    .map { tabUri -> tabUri == baseUri }
                                    .getOrDefault(false)
                        }
                        ?.also { customTabPage ->
                            Logger.debug()
                            startPageDestinationSubject.onNext(StartPageDestination.CustomTab(customTabPage.index, uri))
                        }
                },
                { Logger.error() }
            )
    }

    private fun openLatestIssue(issueInfoId: Int) {
        // Asks for one latest issue and opens the first item; an unsuccessful or empty result is
        // only logged.
        issueManager.requestLatestIssuesStream(issueInfoId, 1)
            .autoDispose(this)
            .subscribe {
                if (it.indicatesSuccess() && it.data.isNotEmpty()) {
                    handleReplicaDestination(
                        it.data[0].identifier,
                        null
                    )
                } else {
                    Logger.warn()
                }
            }
    }

    /**
     * Uses only the first config model. When no tab has the type, indexOfFirst gives -1 and
     * nothing is emitted.
     */
    private fun handleTabTypeLink(targetTabType: TabPage.TabPageType) {
        Logger.debug()

        appConfigData
            .firstElement()
            .ofType(StartPageModel.Success::class.java)
            .map { it.tabPagesModel.tabPages }
            .autoDispose(this)
            .subscribe(
                {
                    val index = it.indexOfFirst { tabPage -> tabPage.type == targetTabType }
                    if (index >= 0) {
                        Logger.debug()

                        startPageDestinationSubject.onNext(StartPageDestination.Tab(index))
                    }
                },
                { Logger.error() }
            )
    }

    /**
     * The callback is registered with `with` before fetch starts the download. Once called, it
     * pushes a Replica destination, and the identifier and issue are asserted non-null. By default
     * changeTransform returns the specifier unchanged.
     */
    private fun handleReplicaDestination(
        issueIdentifier: IssueIdentifier,
        replicaSubDestination: ReplicaSubDestination?,
        changeTransform: (IssueDownloadService.IssueSpecifier) -> IssueDownloadService.IssueSpecifier = { it }
    ) {
        changeTransform(IssueDownloadService.forIssue(issueIdentifier))
            .with { identifier, issue, spreadIndex, pageIndex, articleIndex ->
                startPageDestinationSubject.onNext(
                    StartPageDestination.Replica(
                        identifier!!,
                        issue!!,
                        spreadIndex,
                        pageIndex,
                        articleIndex,
                        replicaSubDestination = replicaSubDestination
                    )
                )
            }
            .fetch()
    }

    /**
     * On every status change it re-reads whether the consent intro dialog should be shown, rather
     * than using the event's value.
     */
    private fun subscribeForCmpStatus() {
        ConsentManagementModuleHolder.subscribeForConsentModuleStatusChanges()
            .autoDispose(this)
            .subscribe { _ ->
                displayConsentIntroSubject.onNext(ConsentManagementModuleHolder.shouldDisplayConsentIntroDialog())
            }
    }

    /**
     * Runs after all the subjects declared above are created, so displayConsentIntroSubject exists
     * when the first status arrives.
     */
    init {
        subscribeForCmpStatus()
    }

    /**
     * Fire-and-forget: completion and errors are not acted on.
     */
    fun transferTitles() {
        titleManager.transferFavorites().autoDispose(this).subscribe()
    }

    // Public methods:

    fun handleIntent(intent: Intent) {
        Logger.debug()

        // Checks in a fixed order: login redirects, then an explicit tab extra, then push intents,
        // and last the intent's deep-link URI. Each step that handles the intent returns early.
        if (handleLogin(intent)) {
            return
        }
        val extras = intent.extras
        if (extras != null) {
            if (extras.containsKey("arg_open_tab")) {
                // From API 33 the typed getSerializable is used, and older versions cast the
                // result.
                val tabType = if (Build.VERSION.SDK_INT >= 33) {
                    extras.getSerializable("arg_open_tab", TabPage.TabPageType::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    extras.getSerializable("arg_open_tab") as? TabPage.TabPageType
                }
                handleTabTypeLink(tabType!!)
                return
            }
            // The push open is reported to analytics only when metadata is present. A custom-tab
            // URI in the metadata ends handling there.
            if (extras.containsKey("push_intent")) {
                val metadata = IntentCompat.getParcelableExtra(
                    intent,
                    "push_message_metadata",
                    PushMessageMetadata::class.java
                )
                metadata?.let {
                    Analytics.sendPushMessageOpen(
                        it.uid,
                        it.sentAt,
                        it.title,
                        it.body
                    )

                    metadata.customTabBaseUri?.let { uri ->
                        handleCustomTabLink(
                            uri,
                            intent.data
                        )
                        return
                    }
                }
                // A push intent without a URI opens the first tab; one with a URI goes on to
                // deep-link handling.
                intent.data ?: run {
                    startPageDestinationSubject.onNext(StartPageDestination.Tab(0))
                    return
                }
            }
        }

        intent.data?.let {
            handleDeeplink(it)
        }
    }

    /**
     * The outer coroutine only starts fetchUserInfo, which launches its own IO coroutine.
     */
    fun onViewResume() {
        viewModelScope.launch {
            fetchUserInfo()
        }
    }

    /**
     * autoDispose subscriptions in this class end with this view model's lifecycle.
     */
    override fun requestScope(): CompletableSource = LifecycleScopes.resolveScopeFromLifecycle(this)

    /**
     * Only signals the view; the emitted value carries no meaning.
     */
    fun reloadThumbnailsIfNeeded() {
        reloadThumbnailsIfNeededSubject.onNext(true)
    }
}
