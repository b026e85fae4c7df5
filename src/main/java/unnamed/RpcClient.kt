package unnamed

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import se.synenia.prenlyapi.api.RestApiConfiguration

/**
 * Sends JSON-RPC 2.0 calls to the device API at "jsonrpc" under the configured API address,
 * carrying the user's token. The answer is returned synchronously, so callers stay off the main
 * thread.
 */
class RpcClient(private val configuration: RestApiConfiguration, private val httpClient: OkHttpClient = OkHttpClient()) {

    /**
     * One mapper per client; an ObjectMapper can be shared across threads once it is configured.
     */
    private val mapper = ObjectMapper()

    /**
     * A [notification] is sent without an id and gets no result back. HTTP 401 becomes
     * [UnauthorizedApiError], an I/O failure [UnreachableApiError], an error object in the answer a
     * [PurchaseApiError] when it carries a reason, else an [HttpApiError], as is any other HTTP error status.
     */
    fun call(request: RpcRequest, notification: Boolean): ApiResult {
        val body = mapper.createObjectNode().put("jsonrpc", "2.0").put("method", request.method)
        body.set<JsonNode>("params", mapper.valueToTree(request.params))
        // JSON-RPC 2.0 marks a notification by leaving out the id.
        if (!notification) {
            body.put("id", request.id)
        }
        // trimEnd drops every trailing slash, so exactly one slash always comes before jsonrpc.
        val builder = Request.Builder()
            .url(configuration.apiUrl.trimEnd('/') + "/jsonrpc")
            .post(mapper.writeValueAsBytes(body).toRequestBody("application/json".toMediaType()))
        // Without a token, no Authorization header is sent.
        configuration.userToken?.let { builder.header("Authorization", "Bearer $it") }
        return try {
            httpClient.newCall(builder.build()).execute().use { response ->
                when {
                    // 401 is checked before isSuccessful so that it maps to UnauthorizedApiError
                    // and not to HttpApiError.
                    response.code == 401 -> ApiResult(null, UnauthorizedApiError.INSTANCE)
                    !response.isSuccessful -> ApiResult(null, HttpApiError(response.code, "HTTP ${response.code}"))
                    // A notification's body is never read.
                    notification -> ApiResult(null, null)
                    else -> {
                        val answer = mapper.readTree(response.body!!.byteStream())
                        val error = answer.get("error")
                        when {
                            // A missing result gives a null result node, not an error.
                            error == null -> ApiResult(answer.get("result"), null)
                            // An error whose data has a reason becomes a purchase error; its code
                            // is not read.
                            error.path("data").has("reason") ->
                                ApiResult(null, PurchaseApiError(error["data"]["reason"].asText(), error.path("message").asText()))
                            else -> ApiResult(null, HttpApiError(error.path("code").asInt(), error.path("message").asText()))
                        }
                    }
                }
            }
        } catch (e: IOException) {
            // readTree throws JsonProcessingException, an IOException, so a malformed answer also
            // ends up here as UnreachableApiError.
            ApiResult(null, UnreachableApiError(e))
        }
    }
}
