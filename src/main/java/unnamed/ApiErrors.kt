package unnamed

import se.synenia.domain.model.HttpError

/**
 * Turns a device API error into the exception a failed result carries.
 */
object ApiErrors {
    /**
     * Any other error, such as PurchaseApiError, becomes a plain Exception that carries only its
     * message.
     */
    @JvmStatic
    fun toException(error: ApiError): Throwable = when (error) {
        is UnauthorizedApiError -> HttpError.InvalidAuthTokenError()
        is UnreachableApiError -> HttpError.ServerUnreachableError(error.cause)
        is HttpApiError -> HttpError.PrenlyHttpError(error.code, error.message)
        else -> Exception(error.message)
    }
}
