/*
 * Combines two REST API interfaces behind one set of Observable-returning calls for app
 * configuration, authentication, issues, podcasts, archive search and favorites. Each public
 * method passes a lambda to the inner RestApiRequestExecutor. Its non-cached path calls the plain
 * PrenlyRestApi at once. Its cached path calls ContextTokenAwarePrenlyRestApi, and when a
 * CacheTokenManager is present it first waits on that manager's cache token stream. Calls that
 * finish without a value are turned into a single Unit emission, and optional dates are formatted
 * as yyyy-MM-dd strings. The companion's getInstance resolves an SSL configuration provider from
 * Koin and hands construction to RestApiFactory.
 */
package se.synenia.prenlyapi.api

import android.os.Build
import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import se.synenia.media.reader.base.ssl.PrenlySSLConfigurationProvider
import se.synenia.prenlyapi.api.model.ArchiveSearchResultTO
import se.synenia.prenlyapi.api.model.AvailableTitlesListResponseTO
import se.synenia.prenlyapi.api.model.ContextTokenStorageProvider
import se.synenia.prenlyapi.api.model.InterstitialAdsResponseTO
import se.synenia.prenlyapi.api.model.IssueListTO
import se.synenia.prenlyapi.api.model.IssueMetaDataResponseTO
import se.synenia.prenlyapi.api.model.MeTO
import se.synenia.prenlyapi.api.model.PodcastEpisodeAudioTO
import se.synenia.prenlyapi.api.model.PodcastEpisodeTO
import se.synenia.prenlyapi.api.model.PodcastStartPageEpisodeResultTO
import se.synenia.prenlyapi.api.model.PodcastTO
import se.synenia.prenlyapi.api.model.TemplateResponseTO
import se.synenia.prenlyapi.api.model.TitleTransferListTO
import se.synenia.prenlyapi.api.model.TransferredFavoritesTO
import se.synenia.prenlyapi.api.model.appconfig.AppConfigurationTO
import se.synenia.prenlyapi.api.model.audio.ArticleAudioTO
import se.synenia.prenlyapi.api.model.authentication.AuthenticateAccessTokenResponseTO
import se.synenia.prenlyapi.api.model.request.CommaSeparatedList
import se.synenia.prenlyapi.api.model.request.Duration
import se.synenia.prenlyapi.api.model.startpage.StartPageArticleDataTO
import io.reactivex.rxjava3.core.Observable
import unnamed.CacheTokenManager

/**
 * The cacheTokenManager may be null, which is its default. In that case cached requests skip
 * waiting for a token and go straight to the context-token-aware API, and clearContextTokenInfo
 * does nothing.
 */
internal class PrenlyRestApiImpl(
    prenlyApiRest: PrenlyRestApi,
    cachedPrenlyApi: ContextTokenAwarePrenlyRestApi,
    private val cacheTokenManager: CacheTokenManager? = null
) {

    /**
     * The executor is created once per instance from the two constructor APIs. Being an inner
     * class, it reads this instance's cacheTokenManager on every cached request.
     */
    private val restApiRequestExecutor = RestApiRequestExecutor(prenlyApiRest, cachedPrenlyApi)

    fun appConfiguration(): Observable<AppConfigurationTO> {
        // The OS header is always the literal "android". The system version is read from
        // Build.VERSION.RELEASE each time this method is called.
        val headers = mapOf(
            Pair("X-Prenly-Device-OS", "android"),
            Pair("X-Prenly-System-Version", Build.VERSION.RELEASE)
        )
        return restApiRequestExecutor.nonCachedApiRequest { it.getAppConfiguration(headers) }
    }

    /**
     * A null redirectUri is passed through unchanged to the underlying call.
     */
    fun authenticateAuthorizationCode(authorizationCode: String, redirectUri: String?): Observable<AuthenticateAccessTokenResponseTO> {
        return restApiRequestExecutor.nonCachedApiRequest { it.authenticateAuthorizationCode(authorizationCode, redirectUri) }
    }

    fun authenticateUsername(username: String, password: String, extendedSession: Boolean?): Observable<AuthenticateAccessTokenResponseTO> {
        return restApiRequestExecutor.nonCachedApiRequest { it.authenticateUsername(username, password, extendedSession) }
    }

    fun authenticateToken(): Observable<Unit> {
        // The underlying call completes without a value; appending a single Unit lets
        // subscribers get one onNext on success, matching the Observable return type used by the
        // other methods.
        return restApiRequestExecutor.nonCachedApiRequest { it.authenticateToken().andThen(Observable.just(Unit)) }
    }

    /**
     * The Unit is emitted only after the access call completes; an error from that call reaches
     * subscribers as onError, with no Unit.
     */
    fun checkAccess(issueId: String?): Observable<Unit> {
        return restApiRequestExecutor.nonCachedApiRequest { it.checkAccess(issueId).andThen(Observable.just(Unit)) }
    }

    fun getAllActiveAds(titleId: Int): Observable<InterstitialAdsResponseTO> {
        return restApiRequestExecutor.cachedApiRequest { contextTokenAwareApi ->
            contextTokenAwareApi.getAllActiveAds(titleId)
        }
    }

    fun getArticleAudio(issueId: String, articleId: Int): Observable<ArticleAudioTO> {
        return restApiRequestExecutor.nonCachedApiRequest { it.getArticleAudio(issueId, articleId) }
    }

    fun getCarouselIssues(titleIds: CommaSeparatedList<Int>, numberOfDays: Int, startDay: Int, countIssuesPerTitle: Boolean): Observable<IssueListTO> {
        return restApiRequestExecutor.cachedApiRequest {
            it.getCarouselIssues(
                titleIds,
                numberOfDays,
                startDay,
                countIssuesPerTitle
            )
        }
    }

    /**
     * The plain list of durations is wrapped into a CommaSeparatedList here, whereas
     * getCarouselIssues expects its caller to pass one already built.
     */
    fun getHistoricalIssues(titleId: Int, durations: List<Duration>): Observable<IssueListTO> {
        return restApiRequestExecutor.cachedApiRequest { contextTokenAwareApi ->
            contextTokenAwareApi.getHistoricalIssues(titleId, CommaSeparatedList(durations))
        }
    }

    fun getStartPageComponentArticles(componentId: Int): Observable<StartPageArticleDataTO> {
        return restApiRequestExecutor.cachedApiRequest { it.getStartPageComponentArticles(componentId) }
    }

    fun getUserDataJwt(): Observable<String> {
        return restApiRequestExecutor.nonCachedApiRequest { it.userDataJwt() }
    }

    fun getUserDetails(): Observable<MeTO> {
        return restApiRequestExecutor.nonCachedApiRequest { it.me() }
    }

    fun logout(): Observable<Unit> {
        return restApiRequestExecutor.nonCachedApiRequest { it.logout().andThen(Observable.just(Unit)) }
    }

    fun requestIssues(titleId: Int, issueIds: CommaSeparatedList<String>): Observable<IssueListTO> {
        return restApiRequestExecutor.cachedApiRequest { it.getIssues(titleId, issueIds) }
    }

    fun requestIssueMetadata(issueId: String): Observable<IssueMetaDataResponseTO> {
        return restApiRequestExecutor.cachedApiRequest { it.getIssueMeta(issueId) }
    }

    fun requestLatestIssues(titleId: Int, limit: Int): Observable<IssueListTO> {
        return restApiRequestExecutor.cachedApiRequest { it.getLatestIssues(titleId, limit) }
    }

    fun requestPodcast(podcastSlug: String): Observable<PodcastTO> {
        return restApiRequestExecutor.cachedApiRequest { it.getPodcast(podcastSlug) }
    }

    fun requestPodcastEpisode(podcastSlug: String, episodeSlug: String): Observable<PodcastEpisodeTO> {
        return restApiRequestExecutor.cachedApiRequest { it.getPodcastEpisode(podcastSlug, episodeSlug) }
    }

    /**
     * The underlying call takes offset before limit, so the argument order is swapped here. For
     * example, requestPodcastEpisodes("x") passes offset 0 and then limit 20.
     */
    fun requestPodcastEpisodes(podcastSlug: String, limit: Int = 20, offset: Int = 0): Observable<List<PodcastEpisodeTO>> {
        return restApiRequestExecutor.cachedApiRequest { it.getPodcastEpisodes(podcastSlug, offset, limit) }
    }

    /**
     * Episode audio goes through the non-cached API, while the other podcast lookups in this class
     * use the cached path.
     */
    fun requestPodcastEpisodeAudio(podcastSlug: String, episodeSlug: String): Observable<PodcastEpisodeAudioTO> {
        return restApiRequestExecutor.nonCachedApiRequest { it.getPodcastEpisodeAudio(podcastSlug, episodeSlug) }
    }

    fun requestPodcasts(): Observable<List<PodcastTO>> {
        return restApiRequestExecutor.cachedApiRequest { it.getPodcasts() }
    }

    fun requestStartPagePodcastEpisode(componentId: Int): Observable<PodcastStartPageEpisodeResultTO> {
        return restApiRequestExecutor.cachedApiRequest { it.getStartPagePodcastEpisode(componentId) }
    }

    fun requestTemplateInfo(titleId: Int, templateNames: CommaSeparatedList<String>): Observable<TemplateResponseTO> {
        return restApiRequestExecutor.cachedApiRequest { it.getTemplate(titleId, templateNames) }
    }

    fun requestTitles(userPreferredTitleId: Int): Observable<AvailableTitlesListResponseTO> {
        return restApiRequestExecutor.cachedApiRequest { it.getTitles(userPreferredTitleId) }
    }

    fun requestTitleTransferList(): Observable<TitleTransferListTO> {
        return restApiRequestExecutor.nonCachedApiRequest { it.getTitleTransferList() }
    }

    /**
     * The signature lists toDate before fromDate, but getIssueCollection receives the formatted
     * fromDate first. A null date becomes a null string argument.
     */
    fun requestIssueCollection(titleIds: CommaSeparatedList<Int>, limit: Int, offset: Int,
                               toDate: LocalDate?, fromDate: LocalDate?): Observable<IssueListTO> {
        return restApiRequestExecutor.cachedApiRequest {
            it.getIssueCollection(titleIds, limit, offset,
                                  formatApiDate(fromDate),
                                  formatApiDate(toDate))
        }
    }

    /**
     * Unlike requestIssueCollection, this signature lists fromDate before toDate. The title list
     * is wrapped into a CommaSeparatedList, and limit and offset are passed last.
     */
    fun searchArchiveItems(enabledTitles: List<Int>, queryText: String,
                           limit: Int, offset: Int, fromDate: LocalDate?, toDate: LocalDate?): Observable<ArchiveSearchResultTO> {
        return restApiRequestExecutor.nonCachedApiRequest {
            it.getSearchIssues(CommaSeparatedList(enabledTitles), queryText,
                               formatApiDate(fromDate), formatApiDate(toDate),
                               limit, offset)
        }
    }

    /**
     * The Unit is emitted once the add call completes, so subscribers can tell success from error
     * without a payload.
     */
    fun addFavorites(titleId: Int): Observable<Unit> {
        return restApiRequestExecutor.nonCachedApiRequest { it.addFavorite(titleId).andThen(Observable.just(Unit)) }
    }

    fun removeFavorites(titleId: Int): Observable<Unit> {
        return restApiRequestExecutor.nonCachedApiRequest { it.removeFavorite(titleId).andThen(Observable.just(Unit)) }
    }

    fun transferFavorites(): Observable<TransferredFavoritesTO> {
        return restApiRequestExecutor.nonCachedApiRequest { it.transferFavorites() }
    }

    /**
     * This inner class is the only place that chooses which of the two APIs a request goes to; the
     * public methods only supply the request-building lambda.
     */
    inner class RestApiRequestExecutor(private val nonCachedApi: PrenlyRestApi,
                                       val cachedApi: ContextTokenAwarePrenlyRestApi) {
        /**
         * The builder is invoked immediately, when this method is called rather than when the
         * result is subscribed to, and the resulting Observable is returned as is.
         */
        fun <T : Any> nonCachedApiRequest(requestBuilder: (PrenlyRestApi) -> Observable<T>): Observable<T> {
            return requestBuilder(nonCachedApi)
        }

        // Waits for the cache token stream when available, otherwise calls the cached API directly.
        fun <T : Any> cachedApiRequest(requestBuilder: (ContextTokenAwarePrenlyRestApi) -> Observable<T>): Observable<T> {
            // The flatMap builds a fresh request for every token the stream emits and merges all
            // of their results. For example, a stream that emits two tokens yields two requests
            // and the results of both. An error on the token stream ends the returned Observable
            // with that error. The elvis fallback applies only when there is no manager; it does
            // not apply to a stream that emits nothing.
            return cacheTokenManager?.requestCacheTokenStream()?.flatMap {
                requestBuilder(cachedApi)
            } ?: requestBuilder(cachedApi)
        }
    }

    /**
     * Pads year, month and day to four, two and two digits. A null date returns null, which the
     * callers pass on as a missing date parameter.
     */
    internal fun formatApiDate(localDate: LocalDate?): String? {
        return localDate?.toString(formatter)
    }
    /**
     * Declared after formatApiDate, but property initialisers run during construction, so the
     * formatter is set before any method can call it. Joda formatters are immutable, so this one
     * instance is shared by every call.
     */
    private val formatter = DateTimeFormat.forPattern("yyyy-MM-dd")

    /**
     * Delegates to the manager when one exists; otherwise this call has no effect.
     */
    fun clearContextTokenInfo() {
        cacheTokenManager?.clearCacheTokenInfo()
    }

    /**
     * The companion implements KoinComponent so that get can resolve dependencies from Koin
     * without a constructor parameter.
     */
    companion object : KoinComponent {
        fun getInstance(restApiConfiguration: RestApiConfiguration, contextTokenStorage: ContextTokenStorageProvider, appVersion: String): PrenlyRestApiImpl {
            // The SSL configuration provider comes from Koin at call time, while the remaining
            // arguments come from the caller.
            return RestApiFactory.createApi(restApiConfiguration, contextTokenStorage, get<PrenlySSLConfigurationProvider>(), appVersion)
        }
    }
}
