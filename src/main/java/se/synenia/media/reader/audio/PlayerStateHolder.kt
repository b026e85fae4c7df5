package se.synenia.media.reader.audio

import se.synenia.domain.model.Issue

import unnamed.QueueEntry
import unnamed.QueueHolder

/**
 * A unique instance compared by identity, so an empty list that is not this object still counts as
 * initialized.
 */
private val UNINITIALIZED_QUEUE_LIST = mutableListOf<AudioQueueItem>()

/**
 * QueueHolder.NULL_LIST maps to the uninitialized sentinel; any other list, even empty, becomes a
 * new list in the same order.
 */
private fun List<QueueEntry>.toDomainQueue(): List<AudioQueueItem> =
    when {
        // Sentinel value provided by QueueHolder
        this === QueueHolder.NULL_LIST ->
            UNINITIALIZED_QUEUE_LIST

        else ->
            ArrayList<AudioQueueItem>().also { resultList ->
                this.forEach { messageQueueItem ->
                    val audioItem = messageQueueItem.audioItem
                    // Convert list of QueueHolder items to AudioQueueItems
                    val audioQueueItem =
                        AudioQueueItem(
                            id = audioItem.id,
                            queueId = messageQueueItem.queueId,
                            title = audioItem.title,
                            duration = audioItem.duration,
                            audioItem = audioItem,
                        )
                    resultList.add(audioQueueItem)
                }
            }
    }

/**
 * Identity check, so only the sentinel counts, not any empty list.
 */
fun List<AudioQueueItem>.isUninitialized(): Boolean = this === UNINITIALIZED_QUEUE_LIST

/**
 * Returns an empty string when the article has no sections.
 */
fun Issue.firstSectionOrNull(articleId: Int): String = getSectionsByArticleId(articleId)?.firstOrNull()?.name ?: ""
