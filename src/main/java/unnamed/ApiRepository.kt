/*
 * Implements the app's remote data repository on top of a REST client and an RPC client. Each
 * backend call is exposed either as an RxJava Observable subscribed on the io scheduler or as a
 * blocking call that returns DataResult or ApiEmptyResponse. Rx calls pass through
 * ResponseTransformer, which receives the event bus, session and analytics. Blocking calls go
 * through executeRequest or executeEmptyRequest, which turn an ApiResult error into a local
 * logout, a no-internet event and analytics before returning a failure. One instance is kept in
 * the companion, and the app configuration is cached on disk and refreshed when forced, stale,
 * missing or stored by another app version.
 */
package unnamed

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.BehaviorSubject
import java.io.FileNotFoundException
import java.util.concurrent.ThreadPoolExecutor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.joda.time.LocalDate
import se.synenia.domain.account.service.UserDataProvider
import se.synenia.domain.model.AppConfig
import se.synenia.domain.model.Article
import se.synenia.domain.model.ArticleAudio
import se.synenia.domain.model.Duration
import se.synenia.domain.model.FavoriteTransferList
import se.synenia.domain.model.HttpError
import se.synenia.domain.model.Issue
import se.synenia.domain.model.IssueCollectionResult
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.IssueInfo
import se.synenia.domain.model.IssueMetaData
import se.synenia.domain.model.Podcast
import se.synenia.domain.model.PodcastEpisode
import se.synenia.domain.model.PodcastEpisodeAudio
import se.synenia.domain.model.PodcastStartPageEpisode
import se.synenia.domain.model.PurchaseValidationParams
import se.synenia.domain.model.Repository
import se.synenia.domain.model.TemplateInfo
import se.synenia.domain.model.Title
import se.synenia.domain.model.TitleGroup
import se.synenia.domain.model.TitleInterstitialAd
import se.synenia.domain.model.TransferredFavorites
import se.synenia.domain.model.User
import se.synenia.domain.model.UserWithLoginStatus
import se.synenia.domain.model.net.ApiEmptyResponse
import se.synenia.domain.model.net.DataResult
import se.synenia.domain.model.archive.ArchiveSearchResult
import se.synenia.domain.model.net.jsonrpc.TitlesRequestParams
import se.synenia.domain.model.startpage.ArticlesComponentData
import se.synenia.media.reader.api.rest.response.EmptyResponse
import se.synenia.media.reader.database.RepositoryIssueCacheProvider
import se.synenia.media.reader.utils.ReaderAnalyticsProvider
import se.synenia.media.reader.utils.RepositoryCacheProvider
import se.synenia.media.reader.utils.RepositoryEventBusProvider
import se.synenia.media.reader.utils.RepositoryPackageInfoProvider
import se.synenia.media.reader.utils.RepositoryStorageUtilsProvider
import se.synenia.media.reader.utils.RepositoryTitleStorageUtilsProvider
import se.synenia.prenlyapi.api.PrenlyRestApiImpl
import se.synenia.prenlyapi.api.model.request.CommaSeparatedList
import se.synenia.prenlyapi.api.model.request.Duration as RequestDuration
import se.synenia.storage.model.appconfig.AppConfigurationStorage
import timber.log.Timber

class ApiRepository(
    private val issueCache: RepositoryIssueCacheProvider,
    @JvmField val storageUtils: RepositoryStorageUtilsProvider,
    private val analytics: ReaderAnalyticsProvider,
    @JvmField val eventBus: RepositoryEventBusProvider,
    @JvmField val packageInfo: RepositoryPackageInfoProvider,
    internal val cacheProvider: RepositoryCacheProvider,
    @JvmField val networkProvider: NetworkProvider,
    private val userDataProvider: UserDataProvider,
    private val userSession: ConfigProvider,
    @JvmField val titleStorageUtils: RepositoryTitleStorageUtilsProvider,
    @JvmField val appSettings: AppSettings,
    private val readerConfig: ReaderConfig,
) : DeviceApi(RpcClient(ApiContextProvider(networkProvider.apiContext, null))), Repository {

    /**
     * This is built during construction, so creating the repository already reads and parses the
     * stored app configuration. If that stored data cannot be parsed, it is deleted and the client
     * is given a null context token.
     */
    @JvmField internal var api: PrenlyRestApiImpl = PrenlyRestApiImpl.getInstance(
        ApiContextProvider(
            networkProvider.apiContext,
            locallyStoredAppConfiguration()?.contextToken
        ), ContextTokenStorage(networkProvider.contextTokenStorage), networkProvider.packageInfo.appVersionName()
    )

    // Shared holder, created only once.
    private val apiContextHolder: ApiContextHolder = ApiContextHolder.instance
        ?: synchronized(ApiContextHolder.lock) {
            // The unlocked read skips locking once the holder exists. The read repeated under
            // ApiContextHolder.lock stops two threads that both saw null from each building a
            // holder, so the first holder created keeps the network context of the repository that
            // made it.
            ApiContextHolder.instance
                ?: ApiContextHolder(ContextSupplier(networkProvider.apiContext)).also { ApiContextHolder.instance = it }
        }

    /**
     * The subject starts empty, so observers of observeUserInfo receive nothing until
     * notifyUserInfoChanged is first called. After that, each new observer immediately receives
     * the latest user and login status.
     */
    private val userInfoSubject: BehaviorSubject<UserWithLoginStatus> = BehaviorSubject.create()

    companion object {
        // Holds the repository made by create. It is a mutable public field, so Java code can read
        // or replace it directly.
        @JvmField
        var instance: ApiRepository? = null

        // Returns the single shared repository and builds it on first use. Once an instance
        // exists, every later call returns it and ignores all the arguments passed, so the first
        // caller's providers and config stay in force while instance is not reset.
        fun create(
            userDataProvider: UserDataProvider,
            appSettings: AppSettings,
            analyticsProvider: ReaderAnalyticsProvider,
            cacheProvider: RepositoryCacheProvider,
            eventBusProvider: RepositoryEventBusProvider,
            issueCacheProvider: RepositoryIssueCacheProvider,
            packageInfoProvider: RepositoryPackageInfoProvider,
            networkProvider: NetworkProvider,
            storageUtilsProvider: RepositoryStorageUtilsProvider,
            titleStorageUtilsProvider: RepositoryTitleStorageUtilsProvider,
            userSession: ConfigProvider,
            readerConfig: ReaderConfig
        ): ApiRepository {
            val current = ApiRepository.instance
            if (current != null) {
                return current
            }
            // Locks on the companion and checks again, so two threads that both found instance
            // null do not construct two repositories; only the first to enter builds one.
            synchronized(this) {
                val existing = ApiRepository.instance
                if (existing != null) {
                    return existing
                }
                val created = ApiRepository(
                    issueCacheProvider,
                    storageUtilsProvider,
                    analyticsProvider,
                    eventBusProvider,
                    packageInfoProvider,
                    cacheProvider,
                    networkProvider,
                    userDataProvider,
                    userSession,
                    titleStorageUtilsProvider,
                    appSettings,
                    readerConfig
                )
                ApiRepository.instance = created
                return created
            }
        }

        // Runs a blocking DataRequest and converts its ApiResult into a DataResult. An error is
        // reported through handleExecuteRequestError and becomes a failure built by
        // ApiErrors.toException; a result without an error goes to the request's mapper. Because
        // the cast to R is unchecked and erased, a mismatch between R and the mapper's output
        // surfaces at the caller rather than here.
        @Suppress("UNCHECKED_CAST")
        private fun <R> executeRequest(repository: ApiRepository, request: DataRequest<*>): DataResult<R> {
            // request.call() must return an ApiResult; any other type throws ClassCastException
            // here, before any error handling runs.
            val response = request.call() as ApiResult

            return response.error?.let { error ->
                handleExecuteRequestError(repository, error)
                DataResult.failure(ApiErrors.toException(error))
            } ?: try {
                DataResult.success(request.mapper(response) as R)
            } catch (e: Exception) {
                Timber.e(e)
                DataResult.failure(e)
            }
        }

        // Handles a failed blocking request in this order: a local logout on the unauthorized
        // error, then a no-internet event when the server was unreachable because of a
        // FileNotFoundException, then analytics via handleRequestError. Unlike
        // executeEmptyRequest, nothing is retried here.
        private fun handleExecuteRequestError(repository: ApiRepository, error: ApiError) {
            // The comparison is by equality with the single INSTANCE, so only that error value
            // triggers the logout; every other error falls through.
            if (error == UnauthorizedApiError.INSTANCE) {
                repository.userSession.logoutLocally()
            }
            // Only unreachable errors whose cause is a FileNotFoundException post the event. An
            // unreachable error with any other cause goes straight on to analytics.
            if (error is UnreachableApiError && error.cause is FileNotFoundException) {
                repository.eventBus.postNoInternetConnection()
            }
            repository.handleRequestError(error)
        }
    }

    /**
     * Fetches the user's details through the REST client and maps them with StartupDataHandler.
     * The stream then passes through ResponseTransformer with 0 as its last argument, the same
     * value the authentication methods use. No scheduler is set here.
     */
    private fun requestUserDetails(): Observable<ApiEmptyResponse> =
        ResponseTransformer(eventBus, userSession, analytics, 0)
            .apply(api.getUserDetails().map(StartupDataHandler(this, 1))) as Observable<ApiEmptyResponse>

    /**
     * Blocks the calling thread until the first item arrives. If the Observable completes without
     * emitting anything, blockingFirst throws NoSuchElementException.
     */
    override fun blockingRequestUserInfo(): ApiEmptyResponse {
        return requestUserDetails().blockingFirst() as ApiEmptyResponse
    }

    /**
     * Reads the raw stored configuration, parses it as AppConfigurationStorage with the shared
     * JSON mapper and converts it to AppConfig. Returns null when nothing is stored, and also when
     * parsing or conversion throws.
     */
    override fun locallyStoredAppConfiguration(): AppConfig? {
        val data = storageUtils.readStoredAppConfig()
        return if (data != null) {
            try {
                val appConfigStorage: AppConfigurationStorage =
                    JsonMapperFactory.mapper().readValue(data, AppConfigurationStorage::class.java)
                AppConfigMapper.toAppConfig(appConfigStorage)
            } catch (e: Exception) {
                // Couldn't parse the stored appConfig, so the file is removed.
                Timber.e(e)
                // Clearing the unparsable data means the next call finds nothing stored.
                // requestAppConfiguration then treats the config as missing and fetches a fresh
                // one instead of failing to parse it again.
                storageUtils.clearStoredAppConfig()
                null
            }
        } else {
            null
        }
    }

    /**
     * Prefers a fresh fetch when one is needed and falls back to the stored copy when that fetch
     * fails. Example: with a stored config, a matching version code and a store time 600000 ms
     * ago, nothing is fetched and the stored config is returned. If the fetch is forced but fails,
     * the stored config is still returned as a success. Only when nothing is stored does a failed
     * fetch reach the caller.
     */
    override fun requestAppConfiguration(forcedFetch: Boolean): DataResult<AppConfig> {
        val currentConfig = locallyStoredAppConfiguration()
        val noCachedConfig = currentConfig == null
        val storedMillis = storageUtils.readAppConfigStoredMillis()

        // Because the absolute value is taken, a stored time more than 900000 ms ahead of the
        // current clock also counts as expired. Example: stored at 1000000 with the clock at
        // 1950000 gives 950000, which is above 900000, so a fetch is made.
        val cacheExpired = kotlin.math.abs((System.currentTimeMillis() - storedMillis).toDouble()) > 900000L

        // Always get a fresh config if any of these are true.
        if (forcedFetch || cacheExpired || noCachedConfig
            || storageUtils.readStoredAppConfigVersionCode() != packageInfo.appVersionCode()
        ) {
            // Passing true allows one retry after an invalid-token response.
            val freshResult = fetchAppConfiguration(true)

            // Return the fresh result if it succeeded or there is no cached config to fall back on.
            if (freshResult.indicatesSuccess() || noCachedConfig) {
                // When a cached config exists, a failed fetch is dropped and the cached config is
                // returned below. When none exists, the failure itself is returned so the caller
                // sees the error.
                return freshResult
            }
        }

        // Reached only when currentConfig is non-null: a missing config always forces the fetch,
        // and a failed fetch with no cache has already returned above.
        return DataResult.success(currentConfig)
    }

    /**
     * Fetches the app configuration as a blocking call. On an invalid auth token it logs out
     * locally, records analytics and, if retryAllowed is true, tries exactly once more with
     * retries disabled. A second invalid-token response is therefore returned rather than looping.
     */
    private fun fetchAppConfiguration(retryAllowed: Boolean): DataResult<AppConfig> {
        // The cast after blockingFirst below assumes that the transformed stream emits a
        // DataResult<AppConfig>.
        val request = api.appConfiguration().map(StartupDataHandler(this, 0))
        val response = (ResponseTransformer(eventBus, userSession, analytics, 1)
            .apply(request) as Observable<*>)
            .blockingFirst() as DataResult<AppConfig>

        if (response.indicatesSuccess()) {
            return response
        }

        when (response.error) {
            is HttpError.InvalidAuthTokenError -> {
                userSession.logoutLocally()
                analytics.apiTokenInvalid()

                if (retryAllowed) {
                    return fetchAppConfiguration(false)
                }
            }

            is HttpError.ServerUnreachableError -> {
                // Only a FileNotFoundException cause triggers the no-internet event; the failed
                // response is still returned either way.
                if (response.error.cause is FileNotFoundException) {
                    eventBus.postNoInternetConnection()
                }
            }

            else -> {}
        }

        // Any other error is returned unchanged, as is the invalid-token case once its single
        // retry has been used.
        return response
    }

    /**
     * Like the other Observable methods below, the result is mapped with a ResponseMapper constant
     * and wrapped by ResponseTransformer with 1 as its last argument, unlike the authentication
     * calls, which use 0. subscribeOn runs the subscription on the io scheduler whatever thread
     * the subscriber uses. Only preferredTitleId from params is sent.
     */
    override fun requestTitles(params: TitlesRequestParams): Observable<DataResult<List<Title>>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1)
            .apply(api.requestTitles(params.preferredTitleId).map(ResponseMapper.AVAILABLE_TITLES))
                as Observable<DataResult<List<Title>>>)
            .subscribeOn(Schedulers.io())

    override fun requestTitleTransferList(): Observable<DataResult<FavoriteTransferList>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1)
            .apply(api.requestTitleTransferList().map(ResponseMapper.FAVORITE_TRANSFER_LIST))
                as Observable<DataResult<FavoriteTransferList>>)
            .subscribeOn(Schedulers.io())

    /**
     * page is zero-based and is turned into an item offset: page 2 with pageSize 20 sends offset
     * 40. Title ids arrive as strings and are converted with toInt, so a non-numeric id throws
     * NumberFormatException while the request is built, before any Observable is returned.
     */
    override fun searchArchiveItems(enabledTitles: List<String>, queryText: String, page: Int, pageSize: Int,
                                    maxAgeLatestSpreadDate: LocalDate?, minAgeOldestSpreadDate: LocalDate?)
    : Observable<DataResult<ArchiveSearchResult>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.searchArchiveItems(enabledTitles.map { it.toInt() }, queryText, pageSize, page * pageSize, maxAgeLatestSpreadDate,
                minAgeOldestSpreadDate).map(ResponseMapper.ARCHIVE_SEARCH)
        ) as Observable<DataResult<ArchiveSearchResult>>)
            .subscribeOn(Schedulers.io())

    /**
     * Serves custom strings from the cache provider when they are present; only a cache miss runs
     * the network request.
     */
    override fun requestCustomStrings(): DataResult<Map<String, String>> {
        val cachedStrings = cacheProvider.getCustomStrings()
        if (cachedStrings != null) {
            return DataResult.success(cachedStrings)
        }
        return executeRequest(this, DataRequest(RepositoryCall(this, 0), RepositoryMapper(this, 0)))
    }

    override fun requestInterstitialAds(titleId: Int): Observable<DataResult<TitleInterstitialAd>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1)
            .apply(api.getAllActiveAds(titleId).map(AdsMapper(titleId)))
                as Observable<DataResult<TitleInterstitialAd>>)
            .subscribeOn(Schedulers.io())

    /**
     * A null titleIds is passed on as CommaSeparatedList(null) rather than being replaced by an
     * empty list. Non-null ids are converted with toInt, as in the other id-list calls.
     */
    override fun requestCarouselIssues(
        titleIds: List<String>?,
        numberOfDays: Int,
        startDay: Int,
        countIssuesPerTitle: Boolean,
    ): Observable<DataResult<List<Issue>>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.getCarouselIssues(CommaSeparatedList(titleIds?.map { it.toInt() }), numberOfDays, startDay, countIssuesPerTitle).map(ResponseMapper.ISSUES)
        ) as Observable<DataResult<List<Issue>>>)
            .subscribeOn(Schedulers.io())

    override fun requestLatestIssues(titleId: Int, limit: Int):
            Observable<DataResult<List<IssueInfo>>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1)
            .apply(api.requestLatestIssues(titleId, limit).map(ResponseMapper.ISSUE_INFOS))
                as Observable<DataResult<List<IssueInfo>>>)
            .subscribeOn(Schedulers.io())

    override fun requestHistoricalIssues(
        titleId: Int,
        durations: List<Duration>,
        limit: Int
    ): Observable<DataResult<List<Issue>>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.getHistoricalIssues(titleId, durations.map { RequestDuration.offset(it.offset) })
                .map(ResponseMapper.HISTORICAL_ISSUES)
        ) as Observable<DataResult<List<Issue>>>)
            .subscribeOn(Schedulers.io())

    override fun requestIssueCollection(
        titleIds: List<String>,
        limit: Int,
        offset: Int,
        cutoffDate: LocalDate?,
        paywallCreatedAt: LocalDate?
    ): Observable<DataResult<IssueCollectionResult>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.requestIssueCollection(
                CommaSeparatedList(titleIds.map { it.toInt() }),
                limit,
                offset,
                paywallCreatedAt, cutoffDate
            ).map(ResponseMapper.ISSUE_COLLECTION)
        ) as Observable<DataResult<IssueCollectionResult>>)
            .subscribeOn(Schedulers.io())

    /**
     * Sends the given device info map in a blocking request and returns the support code produced
     * by RequestMappers.supportCode.
     */
    override fun requestSupportCode(deviceInfo: Map<String, Any>): DataResult<String> {
        return executeRequest(
            this,
            DataRequest(MediaTaskRunner(9, this, deviceInfo), RequestMappers.supportCode)
        )
    }

    override fun sendReport(): Completable {
        // Wraps the blocking sendReport so that an error on the ApiEmptyResponse becomes onError
        // and a success completes. All of the work, including reading the Firebase instance id,
        // runs on the io scheduler.
        return Completable.fromAction { sendReport(storageUtils.getFirebaseInstanceId()).error?.let { throw it } }
            .subscribeOn(Schedulers.io())
    }

    override fun sendReport(firebaseInstanceId: String): ApiEmptyResponse {
        // Notifications count as allowed only when the user enabled them and the permission is
        // granted; if either is false, false is sent.
        val notificationsAllowed =
            storageUtils.getNotificationsActivatedByUser() && readerConfig.hasNotificationsPermission()
        // toList copies the offline titles, so the report carries the set as it was at this
        // moment.
        val ids = storageUtils.getDownloadOfflineTitles().toList()
        // Passing true allows one retry after an unauthorized response, which follows a local
        // logout.
        return executeEmptyRequest(
            EmptyRequest(ReportCall(this, firebaseInstanceId, notificationsAllowed, ids), RequestMappers.reportSent),
            true
        )
    }

    override fun addFavorites(titleId: Int): Observable<DataResult<EmptyResponse>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.addFavorites(titleId).map(ResponseMapper.FAVORITE_ADDED)
        ) as Observable<DataResult<EmptyResponse>>)
            .subscribeOn(Schedulers.io())

    override fun removeFavorites(titleId: Int): Observable<DataResult<EmptyResponse>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.removeFavorites(titleId).map(ResponseMapper.FAVORITE_REMOVED)
        ) as Observable<DataResult<EmptyResponse>>)
            .subscribeOn(Schedulers.io())

    override fun transferFavorites(): Observable<DataResult<TransferredFavorites>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.transferFavorites().map(ResponseMapper.TRANSFERRED_FAVORITES)
        ) as Observable<DataResult<TransferredFavorites>>)
            .subscribeOn(Schedulers.io())

    /**
     * Issue ids are sent as strings in a comma-separated list.
     */
    override fun requestIssues(titleId: Int, issueIds: List<Int>): Observable<DataResult<List<Issue>>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1)
            .apply(api.requestIssues(titleId, CommaSeparatedList(issueIds.map { it.toString() })).map(ResponseMapper.REQUESTED_ISSUES))
                as Observable<DataResult<List<Issue>>>)
            .subscribeOn(Schedulers.io())

    /**
     * Blocking single-issue request; the identifier is passed to both the call and the mapper.
     */
    override fun requestIssue(issueIdentifier: IssueIdentifier, loggedIn: Boolean): DataResult<Issue> {
        return executeRequest(
            this,
            DataRequest(IssueCall(this, issueIdentifier, loggedIn), RepositoryArgMapper(4, this, issueIdentifier))
        )
    }

    override fun requestIssueMetadata(issueIdentifier: IssueIdentifier): Observable<DataResult<IssueMetaData>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1)
            .apply(api.requestIssueMetadata(issueIdentifier.issueId).map(ResponseMapper.ISSUE_META_DATA))
                as Observable<DataResult<IssueMetaData>>)
            .subscribeOn(Schedulers.io())

    override fun requestTemplateInfo(
        identifier: IssueIdentifier, templateNames: List<String>,
        loggedIn: Boolean,
    ): Observable<DataResult<List<TemplateInfo>>> =
        (ResponseTransformer(
            eventBus,
            userSession,
            analytics,
            1
        ).apply(
            api.requestTemplateInfo(identifier.titleId, CommaSeparatedList(templateNames))
                .map(TemplateInfoMapper(identifier))
        ) as Observable<DataResult<List<TemplateInfo>>>)
            .subscribeOn(Schedulers.io())

    /**
     * Both article methods use ArticleCall with the same arguments and differ only in its last
     * argument and the mapper. This one uses 0 with RequestMappers.articles;
     * requestArticleWithDocument uses 1 with articlesWithDocument.
     */
    override fun requestArticle(
        issueId: String,
        articleIds: Collection<Int>,
        loggedIn: Boolean,
    ): DataResult<List<Article>> {
        return executeRequest(
            this, DataRequest(
                ArticleCall(this, issueId, articleIds, loggedIn, 0),
                RequestMappers.articles
            )
        )
    }

    override fun requestArticleWithDocument(
        issueId: String,
        articleIds: Collection<Int>, loggedIn: Boolean,
    ): DataResult<List<Article>> {
        return executeRequest(
            this, DataRequest(
                ArticleCall(this, issueId, articleIds, loggedIn, 1),
                RequestMappers.articlesWithDocument
            )
        )
    }

    override fun getArticleAudio(issueId: String, articleId: Int): Observable<DataResult<ArticleAudio>> =
        (ResponseTransformer(
            eventBus,
            userSession,
            analytics,
            1
        ).apply(api.getArticleAudio(issueId, articleId).map(ResponseMapper.ARTICLE_AUDIO))
                as Observable<DataResult<ArticleAudio>>)
            .subscribeOn(Schedulers.io())

    override fun getPodcast(podcastSlug: String): Observable<DataResult<Podcast>> =
        (ResponseTransformer(
            eventBus,
            userSession,
            analytics,
            1
        ).apply(api.requestPodcast(podcastSlug).map(ResponseMapper.PODCAST))
                as Observable<DataResult<Podcast>>)
            .subscribeOn(Schedulers.io())

    override fun getStartPagePodcastEpisodes(componentId: Int): Observable<DataResult<List<PodcastStartPageEpisode>>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.requestStartPagePodcastEpisode(componentId).map(ResponseMapper.START_PAGE_EPISODES)
        ) as Observable<DataResult<List<PodcastStartPageEpisode>>>)
            .subscribeOn(Schedulers.io())

    override fun getPodcastEpisode(podcastSlug: String, episodeSlug: String): Observable<DataResult<PodcastEpisode>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.requestPodcastEpisode(podcastSlug, episodeSlug).map(ResponseMapper.PODCAST_EPISODE)
        ) as Observable<DataResult<PodcastEpisode>>)
            .subscribeOn(Schedulers.io())

    override fun getPodcastEpisodes(podcastSlug: String, limit: Int, offset: Int): Observable<DataResult<List<PodcastEpisode>>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.requestPodcastEpisodes(podcastSlug, limit, offset).map(ResponseMapper.PODCAST_EPISODE_LIST)
        ) as Observable<DataResult<List<PodcastEpisode>>>)
            .subscribeOn(Schedulers.io())

    override fun getPodcasts(): Observable<DataResult<List<Podcast>>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.requestPodcasts().map(ResponseMapper.PODCAST_LIST)
        ) as Observable<DataResult<List<Podcast>>>)
            .subscribeOn(Schedulers.io())

    override fun getPodcastEpisodeAudio(
        podcastSlug: String,
        episodeSlug: String,
    ): Observable<DataResult<PodcastEpisodeAudio>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.requestPodcastEpisodeAudio(podcastSlug, episodeSlug).map(ResponseMapper.PODCAST_EPISODE_AUDIO)
        ) as Observable<DataResult<PodcastEpisodeAudio>>)
            .subscribeOn(Schedulers.io())

    override fun getStartPageComponentArticles(articleComponentId: Int): Observable<DataResult<ArticlesComponentData>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.getStartPageComponentArticles(articleComponentId).map(ResponseMapper.START_PAGE_ARTICLES)
        ) as Observable<DataResult<ArticlesComponentData>>)
            .subscribeOn(Schedulers.io())

    /**
     * Blocking share request for one article of an issue. Errors get the same logout, no-internet
     * and analytics handling as every other executeRequest call.
     */
    override fun shareArticle(issueId: String, articleId: Int): DataResult<String> {
        return executeRequest(
            this,
            DataRequest(ShareArticleCall(articleId, this, issueId), RepositoryMapper(this, 1))
        )
    }

    /**
     * v2Uuid may be null and is forwarded as is; a successful response is mapped to an empty
     * response.
     */
    override fun checkAccess(v2Uuid: String?): Observable<DataResult<EmptyResponse>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1)
            .apply(api.checkAccess(v2Uuid).map(ResponseMapper.EMPTY_RESPONSE))
                as Observable<DataResult<EmptyResponse>>)
            .subscribeOn(Schedulers.io())

    override fun shareSpread(spreadId: Int): DataResult<String> {
        return executeRequest(
            this,
            DataRequest(ShareSpreadCall(spreadId, this), RepositoryMapper(this, 2))
        )
    }

    /**
     * titleIds, which may be null, goes only to the mapper; RepositoryCall receives just the
     * repository.
     */
    override fun requestTitleGroups(titleIds: List<String>?): DataResult<List<TitleGroup>> {
        return executeRequest(
            this,
            DataRequest(RepositoryCall(this, 1), RepositoryArgMapper(5, this, titleIds))
        )
    }

    /**
     * Blocking login with username and password. doOnNext runs StartupDataHandler as a side effect
     * and leaves the emitted item unchanged, so the value cast to ApiEmptyResponse is whatever
     * ResponseTransformer produces. blockingFirst holds the calling thread until the first item
     * arrives.
     */
    override fun authenticate(username: String, password: String, extendedSession: Boolean):
            ApiEmptyResponse =
        (ResponseTransformer(
            eventBus,
            userSession,
            analytics,
            0
        ).apply(
            api.authenticateUsername(username, password, extendedSession)
                .doOnNext(StartupDataHandler(this, 0))
        ) as Observable<*>).blockingFirst() as ApiEmptyResponse

    /**
     * Follows the same flow as authenticate, but for an authorization code; codeVerifier may be
     * null and is forwarded as is.
     */
    override fun getTokenByAuthorizationCode(
        authorizationCode: String,
        codeVerifier: String?,
    ): ApiEmptyResponse =
        (ResponseTransformer(eventBus, userSession, analytics, 0).apply(
            api.authenticateAuthorizationCode(authorizationCode, codeVerifier)
                .doOnNext(StartupDataHandler(this, 1))
        ) as Observable<*>).blockingFirst() as ApiEmptyResponse

    /**
     * compose applies ResponseTransformer just as apply does in the other methods, and the first
     * item is awaited on the calling thread.
     */
    override fun userTokenValid(): ApiEmptyResponse {
        return api.authenticateToken()
            .compose(ResponseTransformer(eventBus, userSession, analytics, 0))
            .blockingFirst() as ApiEmptyResponse
    }

    /**
     * Blocking purchase validation with no retry on an unauthorized error. A PurchaseApiError is
     * reported to analytics with its reason through handleRequestError.
     */
    override fun validatePurchase(purchase: PurchaseValidationParams): ApiEmptyResponse {
        return executeEmptyRequest(
            EmptyRequest(MediaTaskRunner(10, this, purchase), RequestMappers.purchaseValidated),
            false
        )
    }

    /**
     * No ResponseMapper step is applied here; the raw response stream goes straight to
     * ResponseTransformer.
     */
    override fun getUserDataJwt(): Observable<DataResult<String>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1)
            .apply(api.getUserDataJwt()) as Observable<DataResult<String>>)
            .subscribeOn(Schedulers.io())

    /**
     * Moves the blocking user-info request onto the IO dispatcher so that suspending callers do
     * not block their own thread.
     */
    override suspend fun requestUserInfo() = withContext(Dispatchers.IO) { blockingRequestUserInfo() }

    /**
     * submit wraps the Runnable in a Future that is not kept, so the caller cannot wait for the
     * task or cancel it.
     */
    override fun postRequest(request: Runnable) {
        (AppExecutors.getInstance().networkExecutor as ThreadPoolExecutor).submit(request)
    }

    /**
     * Same as postRequest, but submits to the executor named immediateExecutor.
     */
    override fun postImmediateRequest(request: Runnable) {
        (AppExecutors.getInstance().immediateExecutor as ThreadPoolExecutor).submit(request)
    }

    /**
     * Runs a blocking request whose successful result is consumed by its handler rather than
     * returned. On an unauthorized error it logs out locally and, if retryOnUnauthorized is true,
     * runs the same request once more with retries off and returns that outcome directly, skipping
     * the rest of the handling for the first error. Example: a first unauthorized response causes
     * a logout and a retry; if the retry is also unauthorized, it logs out again, records
     * apiTokenInvalid, calls onError and returns a failure.
     */
    private fun executeEmptyRequest(
        request: EmptyRequest<ApiResult>,
        retryOnUnauthorized: Boolean
    ): ApiEmptyResponse {
        val response = request.call() as ApiResult
        // run returns a non-null ApiEmptyResponse on every path, so the elvis branch below runs
        // only when the result has no error.
        return response.error?.run {
            if (this == UnauthorizedApiError.INSTANCE) {
                userSession.logoutLocally()
                if (retryOnUnauthorized) {
                    return@run executeEmptyRequest(request, false)
                }
            }
            // Checked after the unauthorized branch. An unreachable error with a
            // FileNotFoundException cause posts the no-internet event and then continues to the
            // common handling.
            if (this is UnreachableApiError && cause is FileNotFoundException) {
                eventBus.postNoInternetConnection()
            }
            handleRequestError(this)
            // onError is optional; it is called after analytics and receives the original
            // ApiError.
            request.onError?.invoke(this)
            ApiEmptyResponse.failure(ApiErrors.toException(this))
        } ?: try {
            // If the handler throws, the exception is logged and returned as a failure, so a
            // success means the handler finished.
            request.handler(response)
            ApiEmptyResponse.success()
        } catch (e: Exception) {
            Timber.e(e)
            ApiEmptyResponse.failure(e)
        }
    }

    /**
     * Blocking bundle-token request; identifier and bundleTitleId may each be null and are passed
     * to BundleTokenCall unchanged.
     */
    override fun requestBundleToken(
        identifier: IssueIdentifier?,
        bundleTitleId: String?,
        isLoggedIn: Boolean,
    ): DataResult<String> {
        return ApiRepository.Companion.executeRequest(
            this,
            DataRequest(
                BundleTokenCall(this, identifier, bundleTitleId), RequestMappers.bundleToken)
        )
    }

    /**
     * Does analytics only. The unauthorized error records an invalid token, and a PurchaseApiError
     * records the reason the purchase failed; every other error, and null, is ignored. Both
     * blocking paths call this after their logout and network checks.
     */
    private fun handleRequestError(error: ApiError?) {
        if (error == UnauthorizedApiError.INSTANCE) {
            analytics.apiTokenInvalid()
        } else if (error is PurchaseApiError) {
            analytics.purchaseValidationFailed(error.reason)
        }
    }

    /**
     * hide() hands out the stream without exposing the subject, so callers can observe but cannot
     * push values; notifyUserInfoChanged is the only producer in this class.
     */
    override fun observeUserInfo(): Observable<UserWithLoginStatus> = userInfoSubject.hide()

    /**
     * Each call emits a new pair even if the user and status are unchanged, and the
     * BehaviorSubject keeps it as the value replayed to later observers.
     */
    override fun notifyUserInfoChanged(user: User, loggedIn: Boolean) {
        userInfoSubject.onNext(UserWithLoginStatus(user, loggedIn))
    }

    /**
     * Any successful item is mapped to true, so the Boolean carries no response content; failures
     * come through ResponseTransformer as usual.
     */
    override fun logout(): Observable<DataResult<Boolean>> =
        (ResponseTransformer(
            eventBus,
            userSession,
            analytics,
            1
        ).apply(api.logout().map { true }) as Observable<DataResult<Boolean>>)
            .subscribeOn(Schedulers.io())


    /**
     * Delegates to the REST client, which was built at construction with the context token from
     * the stored config.
     */
    override fun clearContextTokenData() {
        api.clearContextTokenInfo()
    }
}
