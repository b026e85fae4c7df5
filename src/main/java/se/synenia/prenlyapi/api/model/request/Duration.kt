package se.synenia.prenlyapi.api.model.request

/**
 * How far back a historical issue lies, sent as its offset (for example "7").
 */
class Duration private constructor(private val offset: Int) {
    /**
     * Only the number goes out, so offset(7) is sent as "7"; nothing checks the range, and
     * offset(-1) gives "-1".
     */
    override fun toString(): String = offset.toString()

    companion object {
        fun offset(offset: Int): Duration = Duration(offset)
    }
}
