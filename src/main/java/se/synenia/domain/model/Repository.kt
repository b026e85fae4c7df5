/*
 * Declares the backend calls the app makes, in three styles. Plain calls return DataResult or
 * ApiEmptyResponse directly, so the calling thread waits for them. Other calls return Rx
 * Observables that emit DataResult, and requestUserInfo is a suspend function. The result types
 * carry a failure as a value, so callers check indicatesSuccess before reading data. User state
 * has its own pair: observeUserInfo streams UserWithLoginStatus values, and notifyUserInfoChanged
 * takes a user with its login state.
 */
package se.synenia.domain.model

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import org.joda.time.LocalDate
import se.synenia.domain.model.archive.ArchiveSearchResult
import se.synenia.domain.model.net.ApiEmptyResponse
import se.synenia.domain.model.net.DataResult
import se.synenia.domain.model.net.jsonrpc.TitlesRequestParams
import se.synenia.domain.model.startpage.ArticlesComponentData
import se.synenia.media.reader.api.rest.response.EmptyResponse

/**
 * The app's data source: every call reaches the backend (REST or the device JSON-RPC API).
 */
interface Repository {
    /**
     * Synchronous counterpart of the suspend requestUserInfo; both report only success or failure,
     * with no user in the result.
     */
    fun blockingRequestUserInfo(): ApiEmptyResponse

    /**
     * Answers with a nullable AppConfig rather than a DataResult, so a miss comes back as null
     * with no error to inspect.
     */
    fun locallyStoredAppConfiguration(): AppConfig?

    fun requestAppConfiguration(forcedFetch: Boolean): DataResult<AppConfig>

    fun requestTitles(params: TitlesRequestParams): Observable<DataResult<List<Title>>>

    fun requestTitleTransferList(): Observable<DataResult<FavoriteTransferList>>

    /**
     * enabledTitles are strings here, while most title parameters elsewhere are Int. page and
     * pageSize pick one slice of the results, and the full count comes back in
     * ArchiveSearchResult.totalCount.
     */
    fun searchArchiveItems(enabledTitles: List<String>, queryText: String, page: Int, pageSize: Int,
                           maxAgeLatestSpreadDate: LocalDate?, minAgeOldestSpreadDate: LocalDate?)
            : Observable<DataResult<ArchiveSearchResult>>

    fun requestCustomStrings(): DataResult<Map<String, String>>

    fun requestInterstitialAds(titleId: Int): Observable<DataResult<TitleInterstitialAd>>

    /**
     * titleIds is nullable here, unlike requestIssueCollection, and countIssuesPerTitle is passed
     * through as a plain flag.
     */
    fun requestCarouselIssues(titleIds: List<String>?, numberOfDays: Int, startDay: Int, countIssuesPerTitle: Boolean)
            : Observable<DataResult<List<Issue>>>

    fun requestLatestIssues(titleId: Int, limit: Int): Observable<DataResult<List<IssueInfo>>>

    /**
     * Each Duration in durations carries one offset telling how far back to ask for historical
     * issues.
     */
    fun requestHistoricalIssues(titleId: Int, durations: List<Duration>, limit: Int): Observable<DataResult<List<Issue>>>

    /**
     * limit and offset page through the collection; the result carries a totalCount beside the
     * page of issues.
     */
    fun requestIssueCollection(titleIds: List<String>, limit: Int, offset: Int, cutoffDate: LocalDate?,
                               paywallCreatedAt: LocalDate?): Observable<DataResult<IssueCollectionResult>>

    fun requestSupportCode(deviceInfo: Map<String, Any>): DataResult<String>

    fun sendReport(): Completable

    /**
     * Overload of sendReport that takes an instance id and returns its outcome directly instead of
     * as a Completable.
     */
    fun sendReport(firebaseInstanceId: String): ApiEmptyResponse

    fun addFavorites(titleId: Int): Observable<DataResult<EmptyResponse>>

    fun removeFavorites(titleId: Int): Observable<DataResult<EmptyResponse>>

    fun transferFavorites(): Observable<DataResult<TransferredFavorites>>

    fun requestIssues(titleId: Int, issueIds: List<Int>): Observable<DataResult<List<Issue>>>

    /**
     * loggedIn is supplied by the caller, as it is for templates, articles and bundle tokens, so
     * these calls depend on the login state the caller passes.
     */
    fun requestIssue(issueIdentifier: IssueIdentifier, loggedIn: Boolean): DataResult<Issue>

    fun requestIssueMetadata(issueIdentifier: IssueIdentifier): Observable<DataResult<IssueMetaData>>

    fun requestTemplateInfo(identifier: IssueIdentifier, templateNames: List<String>, loggedIn: Boolean)
            : Observable<DataResult<List<TemplateInfo>>>

    /**
     * Takes the same arguments as requestArticleWithDocument; articleIds is a Collection, so a set
     * of ids can be passed as it is.
     */
    fun requestArticle(issueId: String, articleIds: Collection<Int>, loggedIn: Boolean): DataResult<List<Article>>

    fun requestArticleWithDocument(issueId: String, articleIds: Collection<Int>, loggedIn: Boolean): DataResult<List<Article>>

    fun getArticleAudio(issueId: String, articleId: Int): Observable<DataResult<ArticleAudio>>

    fun getPodcast(podcastSlug: String): Observable<DataResult<Podcast>>

    fun getStartPagePodcastEpisodes(componentId: Int): Observable<DataResult<List<PodcastStartPageEpisode>>>

    fun getPodcastEpisode(podcastSlug: String, episodeSlug: String): Observable<DataResult<PodcastEpisode>>

    fun getPodcastEpisodes(podcastSlug: String, limit: Int, offset: Int): Observable<DataResult<List<PodcastEpisode>>>

    fun getPodcasts(): Observable<DataResult<List<Podcast>>>

    fun getPodcastEpisodeAudio(podcastSlug: String, episodeSlug: String): Observable<DataResult<PodcastEpisodeAudio>>

    fun getStartPageComponentArticles(articleComponentId: Int): Observable<DataResult<ArticlesComponentData>>

    fun shareArticle(issueId: String, articleId: Int): DataResult<String>

    fun checkAccess(v2Uuid: String?): Observable<DataResult<EmptyResponse>>

    fun shareSpread(spreadId: Int): DataResult<String>

    fun requestTitleGroups(titleIds: List<String>?): DataResult<List<TitleGroup>>

    fun authenticate(username: String, password: String, extendedSession: Boolean): ApiEmptyResponse

    fun getTokenByAuthorizationCode(authorizationCode: String, codeVerifier: String?): ApiEmptyResponse

    fun userTokenValid(): ApiEmptyResponse

    fun validatePurchase(purchase: PurchaseValidationParams): ApiEmptyResponse

    fun getUserDataJwt(): Observable<DataResult<String>>

    suspend fun requestUserInfo(): ApiEmptyResponse

    /**
     * Both post methods take work as a Runnable and return nothing, so any outcome must be
     * reported by the Runnable itself.
     */
    fun postRequest(request: Runnable)

    fun postImmediateRequest(request: Runnable)

    /**
     * identifier and bundleTitleId are both nullable, and the token comes back as a String inside
     * DataResult.
     */
    fun requestBundleToken(identifier: IssueIdentifier?, bundleTitleId: String?, isLoggedIn: Boolean): DataResult<String>

    fun observeUserInfo(): Observable<UserWithLoginStatus>

    /**
     * Takes a non-null User with its login state, while observeUserInfo emits UserWithLoginStatus,
     * whose user may be null.
     */
    fun notifyUserInfoChanged(user: User, loggedIn: Boolean)

    /**
     * Unlike most calls here, logout reports a Boolean inside its DataResult.
     */
    fun logout(): Observable<DataResult<Boolean>>

    fun clearContextTokenData()
}
