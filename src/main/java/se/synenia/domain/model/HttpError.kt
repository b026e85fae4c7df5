package se.synenia.domain.model

/**
 * Why a request to the server failed.
 */
sealed class HttpError(message: String? = null, cause: Throwable? = null) : Exception(message, cause) {
    /** The user token was rejected (401). */
    class InvalidAuthTokenError : HttpError()

    /** The content needs a login or a purchase (403). */
    class AccessDeniedError : HttpError()

    /** The server could not be reached; the cause tells why. */
    class ServerUnreachableError(cause: Throwable?) : HttpError(cause?.message, cause)

    /** Any other error answer, with the server's message. */
    class PrenlyHttpError(val code: Int, message: String?) : HttpError(message)
}
