/*
 * Helpers for the player screens: one checks whether an article is in the queue, and the rest work
 * out from the queue position of the playing media id whether previous and next are available.
 */
package se.synenia.media.reader.audio

import unnamed.AudioArticle

fun List<AudioQueueItem>.isArticleInTheQueue(issueId: String, articleId: Long): Boolean =
    this.any {
        it.audioItem is AudioArticle && it.audioItem.articleId == articleId && it.audioItem.issueId == issueId
    }

/** The player as screens see it: playback, queue and the repeat and shuffle modes. */
data class CurrentPlayerState(
    val playbackDetails: PlaybackDetails,
    val queue: List<AudioQueueItem>,
    val repeatAll: Boolean,
    val random: Boolean,
) {
    /**
     * Is -1 when the playing media id is not in the queue, so the position-based checks below
     * fail.
     */
    private val currentIndex: Int get() = queue.indexOfFirst { it.mediaId == playbackDetails.mediaId }

    val previousItemAvailable: Boolean get() = currentIndex > 0 || (repeatAll && queue.isNotEmpty())

    /**
     * For example, on item 3 of 3 with repeat and shuffle off, this is false.
     */
    val nextItemAvailable: Boolean get() = (currentIndex >= 0 && currentIndex < queue.size - 1) || (repeatAll && queue.isNotEmpty()) || (random && queue.size > 1)
}
