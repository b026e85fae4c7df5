package se.synenia.media.reader.audio

import java.util.concurrent.TimeUnit

import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.Media
import se.synenia.media.reader.audio.AudioPlayerView.AudioPlayerModel.PlayerState.Error
import se.synenia.media.reader.audio.AudioPlayerView.AudioPlayerModel.PlayerState.Idle
import se.synenia.media.reader.audio.AudioPlayerView.AudioPlayerModel.PlayerState.Loading
import se.synenia.media.reader.audio.AudioPlayerView.AudioPlayerModel.PlayerState.Playing
import se.synenia.media.reader.imageloader.IssueMediaThumbnail

import unnamed.ArticleAudioItem
import unnamed.AudioItem
import unnamed.MediaIds
import unnamed.PlaybackState
import unnamed.UrlAudioItem

/**
 * Article items get a thumbnail built from their issue and checksum; URL items only when they
 * carry an image URL; any other item has none.
 */
private fun AudioItem.createThumbnailDataObject(): ImageData? =
    when (this) {
        is ArticleAudioItem -> {
            ImageData.PrenlyImage(
                IssueMediaThumbnail(
                    IssueIdentifier(issueNumber, issueId),
                    Media(thumbnailChecksum, "image/jpeg", 0L),
                ),
            )
        }

        is UrlAudioItem -> {
            imageUrl?.let { ImageData.ImageUrl(it) }
        }

        else -> null
    }

/**
 * Treats the Int as whole seconds, e.g. 90 becomes 90000 ms.
 */
private fun Int.toMillisLong(): Long = TimeUnit.SECONDS.toMillis(toLong())

private fun PlaybackDetails.toPlayerState(shouldDisplayPlayerAfterQueueChange: Boolean) = when (state) {
    PlaybackState.Playing -> Playing
    PlaybackState.Error -> Error
    PlaybackState.Loading -> Loading
    else -> {
        // The player stays visible while playback is active, right after a queue change, or when
        // no valid media id is set unless the state is Closed.
        val shouldDisplayPlayer =
            state.active ||
                shouldDisplayPlayerAfterQueueChange ||
                (!MediaIds.isValid(mediaId) && state != PlaybackState.Closed)
        Idle(shouldDisplayPlayer)
    }
}

/**
 * Truncates toward zero, e.g. 1999 ms becomes 1 second.
 */
private fun Long.toSecondsInt(): Int = TimeUnit.MILLISECONDS.toSeconds(this).toInt()
