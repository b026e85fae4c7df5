package unnamed

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaDescriptionCompat

/**
 * Something the audio service plays: an article read aloud or an audio file at a URL (podcast
 * episodes, web page audio). The item travels to the service as JSON in its media description.
 */
sealed class AudioItem {
    abstract val id: String
    abstract val title: String
    abstract val subtitle: String
    abstract val contentId: Uri

    /** Known length in seconds, 0 when unknown. */
    abstract val validDuration: Int

    /** Known length in milliseconds, null when unknown. */
    val duration: Long? get() = if (validDuration > 0) validDuration * 1000L else null

    /**
     * The JSON in the extras lets AudioItem.from rebuild the full item from this description.
     */
    fun mediaDescription(): MediaDescriptionCompat =
        MediaDescriptionCompat.Builder()
            .setMediaId(id)
            .setTitle(title)
            .setSubtitle(subtitle)
            .setMediaUri(contentId)
            .setExtras(Bundle().apply { putString(EXTRA_AUDIO_ITEM, toJson()) })
            .build()

    /**
     * Serialized as AudioItem, not its runtime class, so the type adapter factory matches and the
     * kind is written along.
     */
    fun toJson(): String = GsonHolder.lazyGson.value.toJson(this, AudioItem::class.java)

    companion object {
        const val EXTRA_AUDIO_ITEM = "media.extra.AUDIO_ITEM"

        // Null or empty input gives null; malformed JSON makes Gson throw rather than return null.
        fun fromJson(json: String?): AudioItem? =
            json?.takeIf { it.isNotEmpty() }?.let { GsonHolder.lazyGson.value.fromJson(it, AudioItem::class.java) }

        // Null when the description, its extras or the extra is missing.
        fun from(description: MediaDescriptionCompat?): AudioItem? = fromJson(description?.extras?.getString(EXTRA_AUDIO_ITEM))
    }
}

/** An article of an issue, read aloud from the audio the backend has for it. */
data class AudioArticle(
    val titleId: Int,
    val issueId: String,
    val issueTitle: String,
    val articleId: Long,
    val sectionName: String,
    val articleName: String,
    val thumbnailId: String?,
    override val contentId: Uri,
    override val id: String,
    override val validDuration: Int,
) : AudioItem() {
    override val title: String get() = articleName
    override val subtitle: String get() = issueTitle

    fun matches(articleId: Long, issueId: String): Boolean = this.articleId == articleId && this.issueId == issueId
}

/** Audio at a URL (a podcast episode or a web page's audio). */
data class AudioPodcast(
    override val validDuration: Int,
    override val contentId: Uri,
    override val id: String,
    val imageUrl: String?,
    override val title: String,
    val description: String,
) : AudioItem() {
    override val subtitle: String get() = description
}

/** The JSON "type" of each kind of audio item (see AudioItemTypeAdapter). */
enum class AudioItemType(val id: String, val cls: Class<out AudioItem>?) {
    Article("article", AudioArticle::class.java),
    Podcast("podcast", AudioPodcast::class.java),
}

/** Ids of queue entries whose article is still to be resolved start with "QUEUE:". */
object MediaIds {
    const val QUEUE_PREFIX = "QUEUE:"

    /**
     * Case-sensitive prefix test; any id starting with QUEUE_PREFIX is not valid.
     */
    fun isValid(mediaId: String): Boolean = !mediaId.startsWith(QUEUE_PREFIX)
}

/** The states of the audio service's playback. Active ones keep the player on screen. */
enum class PlaybackState(val active: Boolean) {
    /**
     * Only Loading, Playing and Paused are active; Error and Closed hide the player like Stopped.
     */
    Stopped(false),
    Loading(true),
    Playing(true),
    Paused(true),
    Error(false),
    Closed(false),
}

/** One entry of the service's queue. */
data class QueueEntry(val queueId: Long, val audioItem: AudioItem)

object QueueHolder {
    /** Stands for "no queue received from the service yet" (compared by identity). */
    @JvmField
    val NULL_LIST: List<QueueEntry> = ArrayList()
}
