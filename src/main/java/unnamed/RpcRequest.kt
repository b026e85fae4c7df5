package unnamed

/** One JSON-RPC call: the [method] with its named [params]; [id] pairs the answer with the call. */
class RpcRequest(val params: Map<String, Any?>, val method: String, val id: Int)
