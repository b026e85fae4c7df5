package unnamed

/** The JSON-RPC device API (support codes, purchases and the other device calls) through [client]. */
open class DeviceApi(@JvmField val client: RpcClient)
