package se.synenia.prenlyapi.api.model.request

/**
 * A list sent as one query parameter, its items joined by commas: [1, 2, 3] is sent as "1,2,3".
 */
class CommaSeparatedList<T>(private val items: List<T>?) {
    /**
     * A null list and an empty list both give an empty string, and each item is written with its
     * own toString().
     */
    override fun toString(): String = items.orEmpty().joinToString(",")
}
