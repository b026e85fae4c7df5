package se.synenia.media.reader.screens.podcastdetails.view

import kotlin.jvm.internal.Lambda

// Item selector that yields no value for any episode.
class EpisodeItemsNoKey : Lambda<Void?>(1), Function1<Any?, Void?> {
    override fun invoke(item: Any?): Void? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = EpisodeItemsNoKey()
    }
}
