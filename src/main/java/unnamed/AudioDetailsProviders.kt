package unnamed

import android.graphics.Bitmap
import io.reactivex.rxjava3.core.Observable

/** Article audio as the repository gives it: URL, hash and length in milliseconds, or the error. */
sealed class ArticleAudioDetails

data class ArticleAudioDetailsSuccess(val url: String, val hash: String, val duration: Long) : ArticleAudioDetails()

/**
 * The error may be null, so a failure cannot always be told by its cause.
 */
data class ArticleAudioDetailsError(val error: Throwable?) : ArticleAudioDetails()

/** What the audio service needs of an article: its audio and its thumbnail. */
interface ArticleAudioDetailsProvider {
    /**
     * The result comes through the listener, not a return value; both of its arguments may be
     * null.
     */
    fun fetchThumbnail(
        issueId: String,
        issueNumber: Int,
        thumbnailIndex: Int,
        thumbnailChecksum: String,
        onThumbnailFetchedListener: (String?, Bitmap?) -> Unit,
    )

    fun getArticleAudioDetails(issueId: String, articleId: Int): Observable<ArticleAudioDetails>
}

/** Cover art of audio from a URL (podcasts), for the service's notification and metadata. */
interface ExternalAudioDetailsProvider {
    /**
     * Suspends while fetching; may return null.
     */
    suspend fun fetchThumbnail(url: String): Bitmap?
}
