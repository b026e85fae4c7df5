/*
 * Declares the per-user calls as a Retrofit interface of GET, POST, PUT and DELETE requests that
 * return RxJava Observables or Completables. Calls with no body to read return a Completable,
 * whose success or error, such as an HTTP error status, is the whole answer. RestApiFactory serves
 * the interface through the client that adds the Authorization header whenever a user token is
 * set, so the same calls go out whether or not a user is signed in.
 */
package se.synenia.prenlyapi.api

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import se.synenia.prenlyapi.api.model.ArchiveSearchResultTO
import se.synenia.prenlyapi.api.model.MeTO
import se.synenia.prenlyapi.api.model.PodcastEpisodeAudioTO
import se.synenia.prenlyapi.api.model.TitleTransferListTO
import se.synenia.prenlyapi.api.model.TransferredFavoritesTO
import se.synenia.prenlyapi.api.model.appconfig.AppConfigurationTO
import se.synenia.prenlyapi.api.model.audio.ArticleAudioTO
import se.synenia.prenlyapi.api.model.authentication.AuthenticateAccessTokenResponseTO
import se.synenia.prenlyapi.api.model.request.CommaSeparatedList

/**
 * The per-user REST API: configuration, log-in, the user's data and favourites, search and audio.
 * Its requests carry the user's token.
 */
interface PrenlyRestApi {

    /**
     * Extra headers for this call only, added next to those the client sets.
     */
    @GET("app-configuration")
    fun getAppConfiguration(@HeaderMap headers: Map<String, String>): Observable<AppConfigurationTO>

    /**
     * Sent as a form-encoded body; a null redirectUri is left out of the form.
     */
    @FormUrlEncoded
    @POST("authenticate/authorization-code")
    fun authenticateAuthorizationCode(@Field("code") code: String, @Field("redirect_uri") redirectUri: String?): Observable<AuthenticateAccessTokenResponseTO>

    /**
     * A null extendedSession omits the ask_polite field entirely.
     */
    @FormUrlEncoded
    @POST("authenticate")
    fun authenticateUsername(@Field("username") username: String, @Field("password") password: String,
                             @Field("ask_polite") extendedSession: Boolean?): Observable<AuthenticateAccessTokenResponseTO>

    @GET("authenticate/token")
    fun authenticateToken(): Completable

    /**
     * A null issueId drops the issue_id parameter from the request.
     */
    @GET("access")
    fun checkAccess(@Query("issue_id") issueId: String?): Completable

    @GET("issues/{issueId}/articles/{articleId}/audio")
    fun getArticleAudio(@Path("issueId") issueId: String, @Path("articleId") articleId: Int): Observable<ArticleAudioTO>

    @GET("me/jwt")
    fun userDataJwt(): Observable<String>

    @GET("me")
    fun me(): Observable<MeTO>

    @POST("logout")
    fun logout(): Completable

    /**
     * Unlike the catalogue's podcast calls, episode audio goes through this user API, so the
     * request carries the user's token.
     */
    @GET("podcasts/{slug}/episodes/{episodeSlug}/audio")
    fun getPodcastEpisodeAudio(@Path("slug") podcastSlug: String, @Path("episodeSlug") episodeSlug: String): Observable<PodcastEpisodeAudioTO>

    @GET("favorites/transfer")
    fun getTitleTransferList(): Observable<TitleTransferListTO>

    @GET("search")
    fun getSearchIssues(@Query("titles") titles: CommaSeparatedList<Int>, @Query("query") query: String,
                        @Query("from_date") fromDate: String?, @Query("to_date") toDate: String?,
                        @Query("limit") limit: Int, @Query("offset") offset: Int): Observable<ArchiveSearchResultTO>

    /**
     * PUT and DELETE on the same path add and remove one favourite title, and both only report
     * success or failure.
     */
    @PUT("favorites/{titleId}")
    fun addFavorite(@Path("titleId") titleId: Int): Completable

    @DELETE("favorites/{titleId}")
    fun removeFavorite(@Path("titleId") titleId: Int): Completable

    @POST("favorites/transfer")
    fun transferFavorites(): Observable<TransferredFavoritesTO>

    /** A context token for the context-token-aware API, issued for the caller's access. */
    @GET("context-token")
    fun contextToken(): Observable<String>
}
