package se.synenia.media.reader.audio

import unnamed.ArticleAudioItem

/**
 * True only when an article item matches both the article id and the issue id.
 */
fun List<AudioQueueItem>.isArticleInTheQueue(issueId: String, articleId: Long): Boolean =
    this.any {
        it.audioItem is ArticleAudioItem && it.audioItem.articleId == articleId && it.audioItem.issueId == issueId
    }
