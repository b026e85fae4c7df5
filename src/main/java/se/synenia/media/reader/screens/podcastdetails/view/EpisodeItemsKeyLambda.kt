/*
 * Turns a list index into a key by passing the item at that index to key.
 */
package se.synenia.media.reader.screens.podcastdetails.view

import kotlin.jvm.internal.Lambda

class EpisodeItemsKeyLambda(
    val key: (Any?) -> Any,
    val items: List<*>,
) : Lambda<Any>(1), Function1<Any?, Any> {
    fun invoke(index: Int): Any {
        return this.key.invoke(this.items.get(index))
    }

    override fun invoke(p1: Any?): Any {
        // A Double such as 2.7 truncates to index 2; a non-Number argument throws
        // ClassCastException.
        return invoke((p1 as Number).toInt())
    }
}
