package se.synenia.domain.model

/** The recorded or synthesised audio of an article; duration in seconds. */
class ArticleAudio(val hash: String, val fileSize: Long, val duration: Int, val url: String)

/**
 * Multiplying by a Long avoids Int overflow; e.g. 90 seconds gives 90000.
 */
fun ArticleAudio.durationMillis(): Long = duration * 1000L

/** Duration in seconds, file size in bytes. */
class ArticleAudioInfo {
    @JvmField
    var duration: Int = 0

    @JvmField
    var fileSize: Long = 0
}
