package unnamed

/**
 * A synchronous backend request: [call] sends it and returns its result, [mapper] turns a
 * successful result into the data handed to the caller.
 */
class DataRequest<T>(val call: () -> Any, val mapper: (ApiResult) -> T)
