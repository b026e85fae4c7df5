package unnamed

import com.fasterxml.jackson.databind.JsonNode

/**
 * The answer of a JSON-RPC device API call: its [result], or the [error] that replaced it.
 */
class ApiResult(val result: JsonNode?, val error: ApiError?)

/** Why a device API call failed. */
open class ApiError(val message: String?)

/** The server rejected the user's token (HTTP 401). */
class UnauthorizedApiError private constructor() : ApiError("Unauthorized") {
    companion object {
        /**
         * One shared instance. The error holds no state of its own, so every 401 maps to this same
         * object and checks with is still work.
         */
        @JvmField
        val INSTANCE = UnauthorizedApiError()
    }
}

/** The server could not be reached; [cause] is the I/O failure. */
class UnreachableApiError(val cause: Throwable) : ApiError(cause.message)

/** An error answer of the server: its HTTP status or the JSON-RPC error's code, with its message. */
class HttpApiError(val code: Int, message: String?) : ApiError(message)

/** The server did not accept a purchase; [reason] says why. */
class PurchaseApiError(val reason: String?, message: String?) : ApiError(message)
