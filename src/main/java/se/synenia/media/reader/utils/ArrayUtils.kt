package se.synenia.media.reader.utils

/**
 * For Java callers through JvmStatic; Kotlin code gets the same from List.map.
 */
object ArrayUtils {
    /** Maps each element, keeping the order. */
    @JvmStatic
    fun <A, B> convert(list: List<A>, convert: (A) -> B): List<B> = list.map(convert)
}
