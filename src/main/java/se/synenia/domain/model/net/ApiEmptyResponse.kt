package se.synenia.domain.model.net

/**
 * The outcome of a request that returns no data.
 */
class ApiEmptyResponse private constructor(val error: Throwable?) {
    /**
     * Success means no error was given; failure always carries one.
     */
    fun indicatesSuccess(): Boolean = error == null

    companion object {
        @JvmStatic
        fun success() = ApiEmptyResponse(null)

        @JvmStatic
        fun failure(error: Throwable) = ApiEmptyResponse(error)
    }
}
