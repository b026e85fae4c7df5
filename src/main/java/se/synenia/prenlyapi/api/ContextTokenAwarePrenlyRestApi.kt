/*
 * Declares the catalogue calls as a Retrofit interface. Each method names a GET path under the
 * base URL, fills its {placeholders} from @Path arguments, appends @Query arguments, and returns
 * an RxJava Observable of the parsed body, which makes the call on subscription. RestApiFactory
 * builds it on the context-token API address or, when none is configured, on the ordinary address
 * with the user client. Paths have no leading slash, so they resolve under the base URL's own
 * path, which the factory always ends with a slash.
 */
package se.synenia.prenlyapi.api

import io.reactivex.rxjava3.core.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import se.synenia.prenlyapi.api.model.AvailableTitlesListResponseTO
import se.synenia.prenlyapi.api.model.InterstitialAdsResponseTO
import se.synenia.prenlyapi.api.model.IssueListTO
import se.synenia.prenlyapi.api.model.IssueMetaDataResponseTO
import se.synenia.prenlyapi.api.model.PodcastEpisodeTO
import se.synenia.prenlyapi.api.model.PodcastStartPageEpisodeResultTO
import se.synenia.prenlyapi.api.model.PodcastTO
import se.synenia.prenlyapi.api.model.TemplateResponseTO
import se.synenia.prenlyapi.api.model.request.CommaSeparatedList
import se.synenia.prenlyapi.api.model.request.Duration
import se.synenia.prenlyapi.api.model.startpage.StartPageArticleDataTO

/**
 * The catalogue API (titles, issues, templates, ads, podcasts, start-page components). Its answers
 * are the same for everyone with the same access, so they can be cached per context token.
 */
interface ContextTokenAwarePrenlyRestApi {

    @GET("titles/{titleId}/ads")
    fun getAllActiveAds(@Path("titleId") titleId: Int): Observable<InterstitialAdsResponseTO>

    /**
     * Each CommaSeparatedList goes out as one query value made from its string form, since no
     * converter is added for query types; countIssuesPerTitle is sent as true or false.
     */
    @GET("issues/carousel")
    fun getCarouselIssues(@Query("title_ids") titleIds: CommaSeparatedList<Int>, @Query("number_of_days") numberOfDays: Int,
                          @Query("start_day") startDay: Int, @Query("count_issues_per_title") countIssuesPerTitle: Boolean): Observable<IssueListTO>

    @GET("titles/{titleId}/issues/historical")
    fun getHistoricalIssues(@Path("titleId") titleId: Int, @Query("durations") durations: CommaSeparatedList<Duration>): Observable<IssueListTO>

    @GET("startpage/components/{componentId}/articles")
    fun getStartPageComponentArticles(@Path("componentId") componentId: Int): Observable<StartPageArticleDataTO>

    @GET("titles/{titleId}/issues")
    fun getIssues(@Path("titleId") titleId: Int, @Query("issue_ids") issueIds: CommaSeparatedList<String>): Observable<IssueListTO>

    @GET("issues/{issueId}/meta")
    fun getIssueMeta(@Path("issueId") issueId: String): Observable<IssueMetaDataResponseTO>

    @GET("titles/{titleId}/issues/latest")
    fun getLatestIssues(@Path("titleId") titleId: Int, @Query("limit") limit: Int): Observable<IssueListTO>

    /**
     * Podcasts and episodes are addressed by slug, and Retrofit URL-encodes each slug into its
     * path segment.
     */
    @GET("podcasts/{slug}")
    fun getPodcast(@Path("slug") slug: String): Observable<PodcastTO>

    @GET("podcasts/{slug}/episodes/{episodeSlug}")
    fun getPodcastEpisode(@Path("slug") slug: String, @Path("episodeSlug") episodeSlug: String): Observable<PodcastEpisodeTO>

    /**
     * Paged: offset is how many episodes to skip and limit is the page size, so offset 20 with
     * limit 10 asks for the third page of ten.
     */
    @GET("podcasts/{slug}/episodes")
    fun getPodcastEpisodes(@Path("slug") slug: String, @Query("offset") offset: Int, @Query("limit") limit: Int): Observable<List<PodcastEpisodeTO>>

    @GET("podcasts")
    fun getPodcasts(): Observable<List<PodcastTO>>

    @GET("startpage/components/{componentId}/podcast-episodes")
    fun getStartPagePodcastEpisode(@Path("componentId") componentId: Int): Observable<PodcastStartPageEpisodeResultTO>

    @GET("titles/{titleId}/templates")
    fun getTemplate(@Path("titleId") titleId: Int, @Query("names") templateNames: CommaSeparatedList<String>): Observable<TemplateResponseTO>

    @GET("titles")
    fun getTitles(@Query("user_preferred_title_id") userPreferredTitleId: Int): Observable<AvailableTitlesListResponseTO>

    /**
     * A null fromDate or toDate leaves that parameter out of the URL, as Retrofit skips null query
     * values.
     */
    @GET("issues")
    fun getIssueCollection(@Query("title_ids") titleIds: CommaSeparatedList<Int>, @Query("limit") limit: Int, @Query("offset") offset: Int,
                           @Query("from_date") fromDate: String?, @Query("to_date") toDate: String?): Observable<IssueListTO>
}
