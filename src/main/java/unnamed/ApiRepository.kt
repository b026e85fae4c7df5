package unnamed

import java.io.FileNotFoundException
import java.util.concurrent.ThreadPoolExecutor
import kotlinx.coroutines.withContext
import org.joda.time.LocalDate
import se.synenia.domain.account.service.UserDataProvider
import se.synenia.domain.model.AppConfig
import se.synenia.domain.model.Duration
import se.synenia.domain.model.HttpError
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.PurchaseValidationParams
import se.synenia.domain.model.Repository
import se.synenia.domain.model.User
import se.synenia.domain.model.UserWithLoginStatus
import se.synenia.domain.model.net.ApiEmptyResponse
import se.synenia.domain.model.net.DataResult
import se.synenia.domain.model.net.jsonrpc.TitlesRequestParams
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

class ApiRepository(
    private val issueCache: RepositoryIssueCacheProvider,
    private val storageUtils: RepositoryStorageUtilsProvider,
    private val analytics: ReaderAnalyticsProvider,
    private val eventBus: RepositoryEventBusProvider,
    private val packageInfo: RepositoryPackageInfoProvider,
    private val cacheProvider: RepositoryCacheProvider,
    private val networkProvider: NetworkProvider,
    private val userDataProvider: UserDataProvider,
    private val userSession: ConfigProvider,
    private val titleStorageUtils: RepositoryTitleStorageUtilsProvider,
    private val appSettings: AppSettings,
    private val readerConfig: ReaderConfig,
) : Repository {

    /**
     * The stored context token is read while the object is being built, so
     * locallyStoredAppConfiguration runs before later properties such as apiContextHolder and
     * userInfoSubject are set; it must only use constructor parameters.
     */
    private var api: PrenlyRestApiImpl = PrenlyRestApiImpl.getInstance(
        ApiContextProvider(
            networkProvider.context,
            locallyStoredAppConfiguration()?.contextToken
        ), HttpClientProvider(networkProvider.httpClient), networkProvider.config.appVersionName()
    )

    // Shared holder, created only once.
    private val apiContextHolder: ApiContextHolder = ApiContextHolder.instance
        ?: synchronized(ApiContextHolder.lock) {
            ApiContextHolder.instance
                ?: ApiContextHolder(ContextSupplier(networkProvider.context)).also { ApiContextHolder.instance = it }
        }

    private val userInfoSubject: ValueSubject = ValueSubject.create()

    companion object {
        @JvmField
        var instance: ApiRepository? = null

        // Synchronous: request.call() runs on the calling thread, so callers must not be on the
        // main thread. An error in the response always wins over the payload; the mapper runs only
        // when error is null.
        private fun executeRequest(repository: ApiRepository, request: DataRequest<*>): DataResult {
            val response = request.call() as ApiResult

            return response.error?.let { error ->
                handleExecuteRequestError(repository, error)
                DataResult.failure(ApiErrors.toException(error))
            } ?: try {
                // A mapper that throws becomes a failure result instead of escaping to the caller.
                DataResult.success(request.mapper(response))
            } catch (e: Exception) {
                AppLog.tree.logError()
                DataResult.failure(e)
            }
        }

        // Side effects for a failed synchronous request; the unauthorized check uses equality with
        // the shared INSTANCE.
        private fun handleExecuteRequestError(repository: ApiRepository, error: ApiError) {
            if (error == UnauthorizedApiError.INSTANCE) {
                // Only the local session is cleared here, and unlike executeEmptyRequest no retry
                // follows.
                repository.userSession.logoutLocally()
            }
            if (error is UnreachableApiError && error.cause is FileNotFoundException) {
                repository.eventBus.postNoInternetConnection()
            }
            repository.handleRequestError(error)
        }
    }

    private fun requestUserDetails(): ApiObservable<ApiEmptyResponse> =
        ResponseTransformer(eventBus, userSession, analytics, 0)
            .apply(api.getUserDetails().map(RepositoryResponseHandler(this, 1))) as ApiObservable<ApiEmptyResponse>

    override fun blockingRequestUserInfo(): ApiEmptyResponse {
        return requestUserDetails().blockingFirst() as ApiEmptyResponse
    }

    /**
     * Returns null when nothing is stored or the stored data cannot be parsed.
     */
    override fun locallyStoredAppConfiguration(): AppConfig? {
        val data = storageUtils.readStoredAppConfig()
        return if (data != null) {
            try {
                val appConfigStorage: AppConfigurationStorage =
                    JsonMappers.getMapper().readValue(data, AppConfigurationStorage::class.java)
                AppConfigMapper.fromStorage(appConfigStorage)
            } catch (e: Exception) {
                // Couldn't parse the stored appConfig, so the file is removed.
                AppLog.tree.logError()
                // Clearing the unreadable data means later calls return null straight away instead
                // of failing to parse again.
                storageUtils.clearStoredAppConfig()
                null
            }
        } else {
            null
        }
    }

    override fun requestAppConfiguration(allowCachedResult: Boolean): DataResult {
        val currentConfig = locallyStoredAppConfiguration()
        val noCachedConfig = currentConfig == null
        val storedMillis = storageUtils.readAppConfigStoredMillis()

        // Age of the stored config compared to 15 minutes (900000 ms); abs() also expires it when
        // storedMillis lies in the future, e.g. after a clock change, so a stored time 20 minutes
        // ahead counts as expired.
        val cacheExpired = kotlin.math.abs((System.currentTimeMillis() - storedMillis).toDouble()) > 900000L

        // Always get a fresh config if any of these are true.
        if (allowCachedResult || cacheExpired || noCachedConfig
            || storageUtils.readStoredAppConfigVersionCode() != packageInfo.appVersionCode()
        ) {
            val freshResult = fetchAppConfiguration(true)

            // Return the fresh result if it succeeded or there is no cached config to fall back on.
            if (freshResult.indicatesSuccess() || noCachedConfig) {
                return freshResult
            }
        }

        // Reached only with a non-null config: either no fetch was needed, or the fetch failed
        // while a cached config existed.
        return DataResult.success(currentConfig)
    }

    /**
     * Blocks the calling thread until the first emission. retryAllowed limits the invalid-token
     * path to one extra attempt, so at most two requests are made.
     */
    private fun fetchAppConfiguration(retryAllowed: Boolean): DataResult {
        val request = api.appConfiguration().map(RepositoryResponseHandler(this, 0))
        val response = (ResponseTransformer(eventBus, userSession, analytics, 1)
            .apply(request) as ApiObservable<*>)
            .blockingFirst() as DataResult

        if (response.indicatesSuccess()) {
            return response
        }

        // Any error other than these two is returned unchanged with no side effects.
        when (response.error) {
            is HttpError.InvalidAuthTokenError -> {
                // The local session is dropped before retrying, so the second attempt goes out
                // without the rejected token.
                userSession.logoutLocally()
                analytics.apiTokenInvalid()

                if (retryAllowed) {
                    return fetchAppConfiguration(false)
                }
            }

            is HttpError.ServerUnreachableError -> {
                // The no-internet event is posted only when the cause is a FileNotFoundException;
                // other unreachable causes stay silent.
                if (response.error.cause is FileNotFoundException) {
                    eventBus.postNoInternetConnection()
                }
            }

            else -> {}
        }

        return response
    }

    /**
     * Only preferredTitleId from the params is sent.
     */
    override fun requestTitles(params: TitlesRequestParams): ApiObservable<DataResult<List<ApiTitle>>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1)
            .apply(api.requestTitles(params.preferredTitleId).map { castTitles(it) })
                as ApiObservable<DataResult<List<ApiTitle>>>)
            .subscribeOn(RequestSchedulers.background)

    override fun requestTitleTransferList(): ApiObservable<DataResult<TitleTransferData>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1)
            .apply(api.requestTitleTransferList().map { castTitleTransferData(it) })
                as ApiObservable<DataResult<TitleTransferData>>)
            .subscribeOn(RequestSchedulers.background)

    override fun searchArchiveItems(enabledTitles: List<String>, queryText: String, page: Int, pageSize: Int,
                                    maxAgeLatestSpreadDate: LocalDate?, minAgeOldestSpreadDate: LocalDate?)
    : ApiObservable<DataResult<SearchApiResponseData>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.searchArchiveItems(enabledTitles, queryText, page, pageSize, maxAgeLatestSpreadDate,
                minAgeOldestSpreadDate).map { castSearchApiResponseData(it) }
        ) as ApiObservable<DataResult<SearchApiResponseData>>)
            .subscribeOn(RequestSchedulers.background)

    /**
     * A cached value short-circuits the network call, so cached strings are never refreshed here.
     */
    override fun requestCustomStrings(): DataResult {
        val cachedStrings = cacheProvider.getCustomStrings()
        if (cachedStrings != null) {
            return DataResult.success(cachedStrings)
        }
        return executeRequest(this, DataRequest(RepositoryCall(this, 0), RepositoryMapper(this, 0)))
    }

    override fun requestInterstitialAds(userId: Int): ApiObservable<DataResult<AdResponse>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1)
            .apply(api.getAllActiveAds(userId).map(AdsMapper(userId)))
                as ApiObservable<DataResult<AdResponse>>)
            .subscribeOn(RequestSchedulers.background)

    override fun requestCarouselIssues(
        titleIds: List<String>?,
        numOfIssues: Int,
        userId: Int,
        loggedIn: Boolean,
    ): ApiObservable<DataResult<List<ApiCarouselIssue>>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.getCarouselIssues(CommaSeparatedList(titleIds), numOfIssues, userId, loggedIn).map { castCarouselIssues(it) }
        ) as ApiObservable<DataResult<List<ApiCarouselIssue>>>)
            .subscribeOn(RequestSchedulers.background)

    override fun requestLatestIssues(userId: Int, limit: Int):
            ApiObservable<DataResult<List<PrenlyIssue>>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1)
            .apply(api.requestLatestIssues(userId, limit).map { castLatestIssues(it) })
                as ApiObservable<DataResult<List<PrenlyIssue>>>)
            .subscribeOn(RequestSchedulers.background)

    override fun requestHistoricalIssues(
        userId: Int,
        durations: List<Duration>,
        limit: Int
    ): ApiObservable<DataResult<List<PrenlyHistoricalIssue?>>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.getHistoricalIssues(userId, durations.map { RequestDuration.offset(it.offset) })
                .map { castHistoricalIssues(it) }
        ) as ApiObservable<DataResult<List<PrenlyHistoricalIssue?>>>)
            .subscribeOn(RequestSchedulers.background)

    override fun requestIssueCollection(
        titleIds: List<String>,
        userId: Int,
        limit: Int,
        cutoffDate: LocalDate?,
        paywallCreatedAt: LocalDate?
    ): ApiObservable<DataResult<List<PrenlyIssueCollection>>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.requestIssueCollection(
                CommaSeparatedList(titleIds),
                userId,
                limit,
                paywallCreatedAt, cutoffDate
            ).map { castIssueCollection(it.offerPaywallCreatedAt, it.response) }
        ) as ApiObservable<DataResult<List<PrenlyIssueCollection>>>)
            .subscribeOn(RequestSchedulers.background)

    override fun requestSupportCode(deviceInfo: Map<String, Any>): DataResult {
        return executeRequest(
            this,
            DataRequest(RepositoryArgCall(9, this, deviceInfo), RequestMappers.supportCode)
        )
    }

    override fun sendReport(): ApiCompletable {
        // Returns a Completable that runs the report on the background scheduler when subscribed.
        return ActionCompletable(ReportAction(this, 8), 4)
            .subscribeOn(RequestSchedulers.background)
    }

    /**
     * Notifications count as allowed only when the user turned them on and the permission is
     * granted.
     */
    override fun sendReport(firebaseInstanceId: String): ApiEmptyResponse {
        val notificationsAllowed =
            storageUtils.getNotificationsActivatedByUser() && readerConfig.hasNotificationsPermission()
        // The offline titles are copied into a list before the request is built.
        val ids = storageUtils.getDownloadOfflineTitles().toList()
        return executeEmptyRequest(
            EmptyRequest(ReportCall(this, firebaseInstanceId, notificationsAllowed, ids), RequestMappers.reportSent),
            true
        )
    }

    override fun addFavorites(issueId: Int): ApiObservable<DataResult<List<PrenlyApiIssue>>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.addFavorites(issueId).map { mapperUtils.fromFavoriteResponse<List<PrenlyApiIssue>>(mapperUtils.castIssues(it)) }
        ) as ApiObservable<DataResult<List<PrenlyApiIssue>>>)
            .subscribeOn(RequestSchedulers.background)

    override fun removeFavorites(issueId: Int): ApiObservable<DataResult<List<PrenlyApiIssue>>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.removeFavorites(issueId).map { mapperUtils.fromFavoriteResponse<List<PrenlyApiIssue>>(mapperUtils.castIssues(it)) }
        ) as ApiObservable<DataResult<List<PrenlyApiIssue>>>)
            .subscribeOn(RequestSchedulers.background)

    override fun transferFavorites(): ApiObservable<DataResult<List<PrenlyApiIssue>>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.transferFavorites().map { mapperUtils.fromFavoriteResponse<List<PrenlyApiIssue>>(mapperUtils.castIssues(it)) }
        ) as ApiObservable<DataResult<List<PrenlyApiIssue>>>)
            .subscribeOn(RequestSchedulers.background)

    override fun requestIssues(userId: Int, issueIds: List<Int>): ApiObservable<DataResult<List<PrenlyApiIssue>>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1)
            .apply(api.requestIssues(userId, CommaSeparatedList(issueIds)).map { castApiIssues(it) })
                as ApiObservable<DataResult<List<PrenlyApiIssue>>>)
            .subscribeOn(RequestSchedulers.background)

    override fun requestIssue(issueIdentifier: IssueIdentifier, loggedIn: Boolean): DataResult {
        return executeRequest(
            this,
            DataRequest(IssueCall(this, issueIdentifier, loggedIn), RepositoryArgMapper(4, this, issueIdentifier))
        )
    }

    override fun requestIssueMetadata(issueIdentifier: IssueIdentifier): ApiObservable<DataResult<PrenlyApiIssueMetadata>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1)
            .apply(api.requestIssueMetadata(issueIdentifier.issueId).map { castIssueMetadata(it) })
                as ApiObservable<DataResult<PrenlyApiIssueMetadata>>)
            .subscribeOn(RequestSchedulers.background)

    override fun requestTemplateInfo(
        identifier: IssueIdentifier, templateNames: List<String>,
        loggedIn: Boolean,
    ): ApiObservable<DataResult<List<PrenlyTemplateInfo>>> =
        (ResponseTransformer(
            eventBus,
            userSession,
            analytics,
            1
        ).apply(
            api.requestTemplateInfo(identifier.titleId, CommaSeparatedList(templateNames))
                .map(TemplateInfoMapper(identifier, 4))
        ) as ApiObservable<DataResult<List<PrenlyTemplateInfo>>>)
            .subscribeOn(RequestSchedulers.background)

    override fun requestArticle(
        issueId: String,
        articleIds: Collection<Int>,
        loggedIn: Boolean,
    ): DataResult {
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
    ): DataResult {
        return executeRequest(
            this, DataRequest(
                ArticleCall(this, issueId, articleIds, loggedIn, 1),
                RequestMappers.articlesWithDocument
            )
        )
    }

    override fun getArticleAudio(issueId: String, articleIndex: Int): ApiObservable<DataResult<ArticleAudio>> =
        (ResponseTransformer(
            eventBus,
            userSession,
            analytics,
            1
        ).apply(api.getArticleAudio(issueId, articleIndex).map { castArticleAudio(it) })
                as ApiObservable<DataResult<ArticleAudio>>)
            .subscribeOn(RequestSchedulers.background)

    override fun getPodcast(podcastSlug: String): ApiObservable<DataResult<PodcastApiResult>> =
        (ResponseTransformer(
            eventBus,
            userSession,
            analytics,
            1
        ).apply(api.requestPodcast(podcastSlug).map { castPodcastResult(it) })
                as ApiObservable<DataResult<PodcastApiResult>>)
            .subscribeOn(RequestSchedulers.background)

    override fun getStartPagePodcastEpisodes(titleId: Int): ApiObservable<DataResult<List<PodcastEpisode>>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.requestStartPagePodcastEpisode(titleId).map { castStartPagePodcastEpisode(it) }
        ) as ApiObservable<DataResult<List<PodcastEpisode>>>)
            .subscribeOn(RequestSchedulers.background)

    override fun getPodcastEpisode(podcastSlug: String, episodeSlug: String): ApiObservable<DataResult<PodcastEpisodeApiResult>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.requestPodcastEpisode(podcastSlug, episodeSlug).map { castPodcastEpisodeResult(it) }
        ) as ApiObservable<DataResult<PodcastEpisodeApiResult>>)
            .subscribeOn(RequestSchedulers.background)

    override fun getPodcastEpisodes(podcastSlug: String, limit: Int, offset: Int): ApiObservable<DataResult<PodcastEpisodeResult>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.requestPodcastEpisodes(podcastSlug, limit, offset).map { castPodcastEpisodesResult(it) }
        ) as ApiObservable<DataResult<PodcastEpisodeResult>>)
            .subscribeOn(RequestSchedulers.background)

    override fun getPodcasts(): ApiObservable<DataResult<PodcastsApiResult>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.requestPodcasts().map { castPodcastsResult(it) }
        ) as ApiObservable<DataResult<PodcastsApiResult>>)
            .subscribeOn(RequestSchedulers.background)

    override fun getPodcastEpisodeAudio(
        podcastSlug: String,
        episodeSlug: String,
    ): ApiObservable<DataResult<PodcastEpisodeAudioApiResult>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.requestPodcastEpisodeAudio(podcastSlug, episodeSlug).map { castPodcastEpisodeAudioResult(it) }
        ) as ApiObservable<DataResult<PodcastEpisodeAudioApiResult>>)
            .subscribeOn(RequestSchedulers.background)

    override fun getStartPageComponentArticles(articleComponentId: Int): ApiObservable<DataResult<List<ArticleComponent>>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1).apply(
            api.getStartPageComponentArticles(articleComponentId).map { castStartPageComponentArticles(it) }
        ) as ApiObservable<DataResult<List<ArticleComponent>>>)
            .subscribeOn(RequestSchedulers.background)

    override fun shareArticle(issueId: String, accessibleContent: Int): DataResult {
        return executeRequest(
            this,
            DataRequest(ShareArticleCall(accessibleContent, 1, this, issueId), RepositoryMapper(this, 1))
        )
    }

    override fun checkAccess(v2Uuid: String?): ApiObservable<DataResult<AppConfig.Customer>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1)
            .apply(api.checkAccess(v2Uuid).map { castContextToken(it) })
                as ApiObservable<DataResult<AppConfig.Customer>>)
            .subscribeOn(RequestSchedulers.background)

    override fun shareSpread(accessibleContent: Int): DataResult {
        return executeRequest(
            this,
            DataRequest(ShareSpreadCall(accessibleContent, 1, this), RepositoryMapper(this, 2))
        )
    }

    override fun requestTitleGroups(titleIds: List<String>?): DataResult {
        return executeRequest(
            this,
            DataRequest(RepositoryCall(this, 1), RepositoryArgMapper(5, this, titleIds))
        )
    }

    /**
     * Blocks until the first emission; the response handler runs as a side effect on each event
     * and does not change what is emitted.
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
                .doOnEach(RepositoryResponseHandler(this, 0), RxFunctions.emptyConsumer, RxFunctions.emptyAction)
        ) as ApiObservable<*>).blockingFirst() as ApiEmptyResponse

    override fun getTokenByAuthorizationCode(
        authorizationCode: String,
        codeVerifier: String?,
    ): ApiEmptyResponse =
        (ResponseTransformer(eventBus, userSession, analytics, 0).apply(
            api.authenticateAuthorizationCode(authorizationCode, codeVerifier)
                .doOnEach(RepositoryResponseHandler(this, 1), RxFunctions.emptyConsumer, RxFunctions.emptyAction)
        ) as ApiObservable<*>).blockingFirst() as ApiEmptyResponse

    /**
     * Blocks the calling thread; ResponseTransformer mode 0 is the same as the other blocking auth
     * calls.
     */
    override fun userTokenValid(): ApiEmptyResponse {
        return api.authenticateToken()
            .compose(ResponseTransformer(eventBus, userSession, analytics, 0))
            .blockingFirst() as ApiEmptyResponse
    }

    override fun validatePurchase(purchase: PurchaseValidationParams): ApiEmptyResponse {
        return executeEmptyRequest(
            EmptyRequest(RepositoryArgCall(10, this, purchase), RequestMappers.purchaseValidated),
            false
        )
    }

    override fun getUserDataJwt(): ApiObservable<DataResult<String>> =
        (ResponseTransformer(eventBus, userSession, analytics, 1)
            .apply(api.getUserDataJwt()) as ApiObservable<DataResult<String>>)
            .subscribeOn(RequestSchedulers.background)

    /**
     * Moves the blocking user info request onto the background dispatcher so coroutine callers do
     * not block their own thread.
     */
    override suspend fun requestUserInfo() = withContext(AppDispatchers.background) { blockingRequestUserInfo() }

    /**
     * The cast assumes the shared network executor is a ThreadPoolExecutor; otherwise a
     * ClassCastException is thrown. The Future from submit is discarded, so exceptions thrown by
     * the Runnable are not reported to the caller.
     */
    override fun postRequest(request: Runnable) {
        (AppExecutors.getInstance().networkExecutor as ThreadPoolExecutor).submit(request)
    }

    /**
     * Same cast assumption as postRequest, using the immediate executor.
     */
    override fun postImmediateRequest(request: Runnable) {
        (AppExecutors.getInstance().immediateExecutor as ThreadPoolExecutor).submit(request)
    }

    /**
     * Synchronous counterpart of executeRequest for calls without a payload. On an unauthorized
     * error the session is logged out and, if retryOnUnauthorized is set, the same request is sent
     * once more with retries turned off, so there are never more than two attempts.
     */
    private fun executeEmptyRequest(
        request: EmptyRequest<ApiResult>,
        retryOnUnauthorized: Boolean
    ): ApiEmptyResponse {
        val response = request.call() as ApiResult
        return response.error?.run {
            if (this == UnauthorizedApiError.INSTANCE) {
                userSession.logoutLocally()
                if (retryOnUnauthorized) {
                    // The retry result is returned as is; the error handling below runs only for
                    // the final attempt.
                    return@run executeEmptyRequest(request, false)
                }
            }
            if (this is UnreachableApiError && cause is FileNotFoundException) {
                eventBus.postNoInternetConnection()
            }
            // Error handling order: analytics, then the request's own onError, then the failure
            // result is built.
            handleRequestError(this)
            request.onError?.invoke(this)
            ApiEmptyResponse.failure(ApiErrors.toException(this))
        } ?: try {
            // The handler runs only on success; if it throws, the call still returns a failure
            // instead of propagating.
            request.handler(response)
            ApiEmptyResponse.success()
        } catch (e: Exception) {
            AppLog.tree.logError()
            ApiEmptyResponse.failure(e)
        }
    }

    override fun requestBundleToken(
        identifier: IssueIdentifier?,
        bundleTitleId: String?,
        isLoggedIn: Boolean,
    ): DataResult {
        return ApiRepository.Companion.executeRequest(
            this,
            DataRequest(
                BundleTokenCall(9, this, identifier, bundleTitleId), RequestMappers.bundleToken)
        )
    }

    /**
     * Only unauthorized and purchase errors are reported to analytics; every other error is
     * ignored here.
     */
    private fun handleRequestError(error: ApiError?) {
        if (error == UnauthorizedApiError.INSTANCE) {
            analytics.apiTokenInvalid()
        } else if (error is PurchaseApiError) {
            analytics.purchaseValidationFailed(error.reason)
        }
    }

    /**
     * Observers get values from userInfoSubject through this wrapper.
     */
    override fun observeUserInfo(): ApiObservable<UserWithLoginStatus?> = SubjectObservable(userInfoSubject)

    /**
     * Every call emits to all observers, even when the user and login status are the same as
     * before.
     */
    override fun notifyUserInfoChanged(user: User, loggedIn: Boolean) {
        userInfoSubject.onNext(UserWithLoginStatus(user, loggedIn))
    }

    override fun logout(): ApiObservable<Boolean> =
        (ResponseTransformer(
            eventBus,
            userSession,
            analytics,
            1
        ).apply(api.logout().map { it.response }) as ApiObservable<Boolean>)
            .subscribeOn(RequestSchedulers.background)


    override fun clearContextTokenData() {
        // Clears the token on the api instance only; a config stored through storageUtils is left
        // in place.
        api.clearContextTokenInfo()
    }
}
