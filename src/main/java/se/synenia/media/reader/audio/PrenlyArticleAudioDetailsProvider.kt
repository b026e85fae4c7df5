/*
 * Adapts the app's thumbnail service and article repository to the ArticleAudioDetailsProvider
 * interface. fetchThumbnail builds an issue identifier and a JPEG media entry from the checksum,
 * then passes a listener. A fetched bitmap goes to the caller's callback together with its
 * checksum. A failed fetch only logs, so the callback is not called. getArticleAudioDetails maps
 * each repository response to a success with URL, hash and duration in milliseconds, or to an
 * error.
 */
package se.synenia.media.reader.audio

import android.graphics.Bitmap

import io.reactivex.rxjava3.core.Observable
import org.koin.core.annotation.Single

import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.Media
import se.synenia.domain.model.durationMillis
import se.synenia.media.reader.service.ThumbnailFetchService
import se.synenia.media.reader.utils.RepositoryFactory

import unnamed.ArticleAudioDetails
import unnamed.ArticleAudioDetailsError
import unnamed.ArticleAudioDetailsProvider
import unnamed.ArticleAudioDetailsSuccess
import unnamed.Logger

@Single(binds = [ArticleAudioDetailsProvider::class])
class PrenlyArticleAudioDetailsProvider : ArticleAudioDetailsProvider {

    override fun fetchThumbnail(
        issueId: String,
        issueNumber: Int,
        thumbnailIndex: Int,
        thumbnailChecksum: String,
        onThumbnailFetchedListener: (String?, Bitmap?) -> Unit,
    ) {
        // The media size is 0; only the checksum and the image/jpeg type describe the thumbnail.
        ThumbnailFetchService.fetchThumbnail(
            IssueIdentifier(issueNumber, issueId),
            Media(thumbnailChecksum, "image/jpeg", 0L),
            object : ThumbnailFetchService.BitmapListener {
                override fun onThumbnailFetchFailed(identifier: IssueIdentifier?) {
                    identifier.toString()
                    Logger.error()
                }

                override fun onThumbnailFetched(
                    identifier: IssueIdentifier?,
                    checksum: String?,
                    bitmap: Bitmap?,
                ) {
                    // The checksum is passed back so the caller can match the bitmap to its
                    // request.
                    onThumbnailFetchedListener(checksum, bitmap)
                }
            },
        )
    }

    override fun getArticleAudioDetails(
        issueId: String,
        articleId: Int,
    ): Observable<ArticleAudioDetails> = RepositoryFactory.obtainRepo().getArticleAudio(issueId, articleId).map {
        // The response is inspected once for each emission. Each repository item becomes exactly
        // one success or error value.
        if (it.indicatesSuccess()) {
            ArticleAudioDetailsSuccess(
                url = it.data.url,
                hash = it.data.hash,
                duration = it.data.durationMillis(),
            )
        } else {
            ArticleAudioDetailsError(
                error = it.error,
            )
        }
    }
}
