package unnamed

/**
 * A synchronous backend request without payload: [handler] runs on success, [onError] on failure.
 */
class EmptyRequest<R>(val call: () -> Any, val handler: (R) -> Unit, val onError: ((ApiError) -> Unit)? = null)
