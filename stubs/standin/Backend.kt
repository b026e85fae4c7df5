/*
 * Serves every request through one catch-all context that dispatches on the first path segment.
 * Any answer, or any Failure, is turned into a JSON, image or audio reply. The catalogue is read
 * once at start. Log-ins, codes, favourites and devices exist only in memory and are lost on stop,
 * and the JWT key is new on each start. Images and audio are generated on request: single-colour
 * PNGs, and silent 8 kHz 8-bit mono WAV data, sent as audio/wav, even for names ending in .mp3.
 */
package standin

import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.time.LocalDate
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Stand-in for the app's backend host: the REST API (per-user API under /api/, the same catalogue
 * under /ct/ for context-token requests), the JSON-RPC device API at /api/jsonrpc, the sign-in
 * (OAuth) page at /oauth/authorize, the analytics tracking endpoint at /matomo.php, which keeps each
 * tracking request it receives, and the files the catalogue names (images, audio) under /files/.
 * It listens on 127.0.0.1 and answers from the JSON files in its
 * data folder (app configuration, catalogue, users); log-ins, favourites and devices live in memory.
 *
 * Page images of the replica spreads are served under /media/ (the configuration's media host).
 *
 * JSON-RPC methods: Device.supportCode, Device.purchase (accepts a configured product that the store
 * stand-in, PlayStore, sold under the purchase's token), Device.report, Device.customStrings,
 * Device.titleGroups, Issue.get, Issue.bundleToken,
 * Article.get, Share.article, Share.spread.
 */
class Backend private constructor(dataDir: File, port: Int) {

    private class Failure(val status: Int, message: String, val data: JsonNode? = null) : Exception(message)

    private val mapper = ObjectMapper()
    private val config = (mapper.readTree(File(dataDir, "appconfig.json")) as ObjectNode).apply { remove("_about") }
    private val catalog = mapper.readTree(File(dataDir, "catalog.json"))
    private val users = mapper.readTree(File(dataDir, "users.json"))["users"].toList()
    private val titles = catalog["titles"].toList()
    private val issues = catalog["issues"].toList().sortedByDescending { it["publication_date"].asText() }
    private val podcasts = catalog["podcasts"].toList()

    /** The newest publication date: "days back" in issue requests count from it. */
    private val today = LocalDate.parse(issues.first()["publication_date"].asText())
    private val secret = UUID.randomUUID().toString().toByteArray()
    private val userTokens = ConcurrentHashMap<String, String>()
    private val contextTokens = ConcurrentHashMap.newKeySet<String>()
    private val authorizationCodes = ConcurrentHashMap<String, Pair<String, String>>()
    private val favorites = users.associate { it["user_id"].asText() to it["favorites"].map { id -> id.asInt() }.toMutableList() }
    private val devices = ConcurrentHashMap<String, JsonNode>()

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        createContext("/") { exchange -> handle(exchange) }
        start()
    }

    /** The REST API's address, as the app's settings take it. */
    val url: String get() = "http://127.0.0.1:${server.address.port}/api/"

    fun stop() = server.stop(0)

    /** The analytics tracking requests received (their query parameters), oldest first. */
    val trackingRequests = java.util.concurrent.CopyOnWriteArrayList<Map<String, String>>()

    /** The last device report sent with [firebaseInstanceId], if any. */
    fun device(firebaseInstanceId: String): JsonNode? = devices[firebaseInstanceId]

    private fun handle(exchange: HttpExchange) {
        val (status, body, location) = try {
            val answer = route(exchange)
            if (answer is String && answer.startsWith("redirect:")) Triple(302, null, answer.removePrefix("redirect:"))
            else if (answer == Unit) Triple(204, null, null)
            else if (answer is ByteArray) Triple(200, answer, null)
            else Triple(200, mapper.writeValueAsBytes(answer), null)
        } catch (e: Exception) {
            val failure = e as? Failure ?: Failure(400, "Bad request: $e")
            Triple(failure.status, mapper.writeValueAsBytes(mapper.createObjectNode().put("error", failure.message)), null)
        }
        location?.let { exchange.responseHeaders.add("Location", it) }
        exchange.responseHeaders.add("Content-Type", if (exchange.requestURI.path.startsWith("/media/")) "image/png"
            else exchange.requestURI.path.takeIf { status == 200 && it.startsWith("/files/") }?.let(::fileType) ?: "application/json")
        exchange.sendResponseHeaders(status, body?.size?.toLong() ?: -1)
        body?.let { exchange.responseBody.write(it) }
        exchange.close()
    }

    private fun route(exchange: HttpExchange): Any? {
        val path = exchange.requestURI.path.trim('/').split('/')
        val query = form(exchange.requestURI.rawQuery)
        val method = exchange.requestMethod
        return when (path[0]) {
            "oauth" -> authorize(query)
            "matomo.php" -> { trackingRequests.add(query); Unit }
            "files" -> file(path.drop(1).joinToString("/"))
            "ct" -> {
                val token = exchange.requestHeaders.getFirst("X-Prenly-Context-Token")
                if (token == null || token !in contextTokens) throw Failure(403, "Context token missing or unknown")
                catalogue(method, path.drop(1), query) ?: throw Failure(404, "Not found")
            }
            "media" -> pageImage(path.drop(1).joinToString("/"))
            "api" -> {
                val rest = path.drop(1)
                userApi(exchange, method, rest, query) ?: catalogue(method, rest, query) ?: throw Failure(404, "Not found")
            }
            else -> throw Failure(404, "Not found")
        }
    }

    // ---- per-user API ----

    /** The answer (Unit for "no content"), or null when the request is not one of these. */
    private fun userApi(exchange: HttpExchange, method: String, path: List<String>, query: Map<String, String>): Any? {
        val route = "$method ${path.joinToString("/")}"
        return when {
            route == "GET app-configuration" -> appConfiguration(exchange)
            route == "POST authenticate" -> {
                val form = form(exchange.requestBody.readBytes().decodeToString())
                val user = users.find { it["username"].asText() == form["username"] && it["password"].asText() == form["password"] }
                    ?: throw Failure(403, "Wrong user name or password")
                tokenResponse(user)
            }
            route == "POST authenticate/authorization-code" -> {
                val form = form(exchange.requestBody.readBytes().decodeToString())
                val (userId, redirectUri) = authorizationCodes.remove(form["code"]) ?: throw Failure(403, "Unknown authorization code")
                // A token request without redirect_uri is accepted here. OAuth 2.0 requires that
                // parameter, identical to the first, whenever the authorization request carried
                // one.
                if (form["redirect_uri"] != null && form["redirect_uri"] != redirectUri) throw Failure(403, "Redirect URI does not match")
                tokenResponse(users.first { it["user_id"].asText() == userId })
            }
            route == "GET authenticate/token" -> requireUser(exchange).let { Unit }
            route == "GET access" -> {
                requireAccess(exchange, issue(query["issue_id"] ?: throw Failure(400, "issue_id missing")))
                Unit
            }
            route == "GET context-token" -> {
                val token = UUID.randomUUID().toString()
                contextTokens.add(token)
                mapper.valueToTree<JsonNode>(token)
            }
            route == "GET me" -> me(user(exchange))
            route == "GET me/jwt" -> mapper.valueToTree<JsonNode>(jwt(user(exchange)))
            route == "POST logout" -> {
                requireUser(exchange)
                userTokens.remove(bearer(exchange))
                Unit
            }
            route == "GET search" -> search(query)
            route == "GET favorites/transfer" -> {
                val user = requireUser(exchange)
                val (previous, current) = transfers(user)
                mapper.createObjectNode().also {
                    it.set<JsonNode>("previous_title_ids", mapper.valueToTree(previous))
                    it.set<JsonNode>("current_title_ids", mapper.valueToTree(current))
                }
            }
            route == "POST favorites/transfer" -> {
                val user = requireUser(exchange)
                val list = favorites.getValue(user["user_id"].asText())
                synchronized(list) {
                    transfers(user).let { (previous, current) ->
                        list.removeAll(previous)
                        current.filterNot { it in list }.forEach { list.add(it) }
                    }
                    mapper.createObjectNode().set<JsonNode>("title_ids", mapper.valueToTree(list))
                }
            }
            path.size == 2 && path[0] == "favorites" && (method == "PUT" || method == "DELETE") -> {
                val user = requireUser(exchange)
                val titleId = title(path[1].toInt())["id"].asInt()
                val list = favorites.getValue(user["user_id"].asText())
                synchronized(list) { if (method == "PUT") { if (titleId !in list) list.add(titleId) } else list.remove(titleId) }
                Unit
            }
            method == "GET" && path.size == 5 && path[0] == "issues" && path[4] == "audio" -> {
                val issue = issue(path[1])
                requireAccess(exchange, issue)
                val audio = article(issue, path[3].toInt())["audio"] ?: throw Failure(404, "The article has no audio")
                audio.deepCopy<ObjectNode>().put("url", "http://${exchange.requestHeaders.getFirst("Host")}/files/${audio["url"].asText()}")
            }
            method == "GET" && path.size == 5 && path[0] == "podcasts" && path[4] == "audio" -> {
                val episode = episode(podcast(path[1]), path[3])
                if (episode["premium"].asBoolean() && user(exchange) == null) throw Failure(403, "Premium episode: log in")
                mapper.createObjectNode().put("audio_url", episode["audio_url"].asText())
            }
            route == "POST jsonrpc" -> jsonRpc(exchange)
            else -> null
        }
    }

    private fun appConfiguration(exchange: HttpExchange): JsonNode {
        if (exchange.requestHeaders.getFirst("X-Prenly-Device-OS") == null) throw Failure(400, "X-Prenly-Device-OS missing")
        return withHost(config.deepCopy(), "http://${exchange.requestHeaders.getFirst("Host")}")
    }

    /** The configuration's addresses on this host ("/ct/", "/oauth/authorize"...) made absolute. */
    private fun withHost(node: JsonNode, host: String): JsonNode {
        node.fields().forEach { (name, value) ->
            if (value.isTextual && value.asText().startsWith("/")) (node as ObjectNode).put(name, host + value.asText())
            else withHost(value, host)
        }
        node.takeIf { it.isArray }?.forEach { withHost(it, host) }
        return node
    }

    /**
     * Issues a code at once for the user named by login_hint, or for the first user when there is
     * none, and redirects straight back. Unlike an OAuth 2.0 authorization endpoint, no sign-in
     * page is shown, and response_type and client_id are not checked.
     */
    private fun authorize(query: Map<String, String>): String {
        val redirectUri = query["redirect_uri"] ?: throw Failure(400, "redirect_uri missing")
        val user = users.find { it["username"].asText() == (query["login_hint"] ?: it["username"].asText()) }
            ?: throw Failure(403, "Unknown user")
        val code = UUID.randomUUID().toString()
        authorizationCodes[code] = user["user_id"].asText() to redirectUri
        val separator = if ('?' in redirectUri) '&' else '?'
        return "redirect:$redirectUri${separator}code=$code" + (query["state"]?.let { "&state=" + URLEncoder.encode(it, "UTF-8") } ?: "")
    }

    private fun tokenResponse(user: JsonNode): JsonNode {
        val token = UUID.randomUUID().toString()
        userTokens[token] = user["user_id"].asText()
        return mapper.createObjectNode().put("prenly_user_token", token)
    }

    private fun bearer(exchange: HttpExchange): String? =
        exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")

    /** The signed-in user, or null without a token; a token that is not (or no longer) known is a 401. */
    private fun user(exchange: HttpExchange): JsonNode? {
        val token = bearer(exchange) ?: return null
        val userId = userTokens[token] ?: throw Failure(401, "Invalid user token")
        return users.first { it["user_id"].asText() == userId }
    }

    private fun requireUser(exchange: HttpExchange) = user(exchange) ?: throw Failure(401, "Log-in required")

    /** Free issues are open to all; the others to users subscribed to their title. */
    private fun requireAccess(exchange: HttpExchange, issue: JsonNode) {
        if (issue["free"].asBoolean()) return
        val user = requireUser(exchange)
        if (user["subscribed_title_ids"].none { it.asInt() == issue["title_id"].asInt() }) throw Failure(403, "No access to this issue")
    }

    private fun me(user: JsonNode?): JsonNode {
        val me = mapper.createObjectNode().put("logged_in", user != null)
        val ids = user?.let { favorites.getValue(it["user_id"].asText()) } ?: emptyList<Int>()
        me.set<JsonNode>("favorites", mapper.createObjectNode().set<JsonNode>("title_ids", mapper.valueToTree(synchronized(ids) { ids.toList() })))
        me.set<JsonNode>("global_event_data", user?.get("global_event_data") ?: mapper.createObjectNode())
        // Nobody logged in: the user's fields are left out (empty).
        me.set<JsonNode>("basic_user_info", (user?.deepCopy<ObjectNode>() ?: mapper.createObjectNode()).retain(
            "user_id", "customer_number", "email", "telephone", "firstname", "surname"))
        if (user != null) me.put("marketing_cloud_subscriber_key", user["marketing_cloud_subscriber_key"].asText())
        return me
    }

    /** A visitor who is not logged in gets a token without a user. */
    private fun jwt(user: JsonNode?): String {
        val encoder = Base64.getUrlEncoder().withoutPadding()
        val header = encoder.encodeToString("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val claims = mapper.createObjectNode()
        if (user != null) claims.put("sub", user["user_id"].asText()).put("email", user["email"].asText())
        claims.put("iat", System.currentTimeMillis() / 1000)
        val payload = encoder.encodeToString(mapper.writeValueAsBytes(claims))
        return "$header.$payload." + encoder.encodeToString(sign("$header.$payload"))
    }

    private fun sign(text: String): ByteArray =
        Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(secret, "HmacSHA256")) }.doFinal(text.toByteArray())

    /** The user's favourites on retired titles, and the titles that replaced them. */
    private fun transfers(user: JsonNode): Pair<List<Int>, List<Int>> {
        val list = favorites.getValue(user["user_id"].asText())
        val previous = synchronized(list) { list.filter { id -> titles.none { it["id"].asInt() == id } } }
        val current = titles.filter { title -> title["previous_title_ids"]?.any { it.asInt() in previous } == true }.map { it["id"].asInt() }
        return previous to current
    }

    /** Finds the query's words in the articles of the chosen titles' issues between the dates. */
    private fun search(query: Map<String, String>): JsonNode {
        val words = query["query"].orEmpty().lowercase().split(' ').filter { it.isNotBlank() }
        if (words.isEmpty()) throw Failure(400, "query missing")
        val titleIds = ids(query["titles"])
        val hits = inRange(issues.filter { titleIds.isEmpty() || it["title_id"].asInt() in titleIds }, query["from_date"], query["to_date"])
            .flatMap { issue -> issue["articles"].map { issue to it } }
            .filter { (_, article) -> words.all { word -> text(article).contains(word) } }
        val results = hits.drop(int(query, "offset", 0)).take(int(query, "limit", 20)).map { (issue, article) ->
            val title = title(issue["title_id"].asInt())
            val entry = mapper.createObjectNode().put("type", "article").put("headline", article["headline"].asText())
                .put("excerpt", article["excerpt"].asText()).put("description", issue["name"].asText())
            entry.set<JsonNode>("issue", mapper.createObjectNode().put("id", issue["id"].asText())
                .put("publication_date", issue["publication_date"].asText()).put("default_view", "replica"))
            entry.set<JsonNode>("section", mapper.createObjectNode().put("id", article["section_id"].asInt()).put("name", article["section_name"].asText()))
            entry.set<JsonNode>("replica", mapper.createObjectNode().put("spread_id", article["spread_id"].asInt())
                .put("spread_no", article["spread_no"].asInt()).put("page_no", article["page_no"].asInt()))
            entry.set<JsonNode>("article", mapper.createObjectNode().put("id", article["id"].asInt())
                .put("article_version_id", "${issue["id"].asText()}-${article["id"].asInt()}")
                .put("spread_no", article["spread_no"].asInt()).put("page_no", article["page_no"].asInt())
                .set<JsonNode>("authors", article["authors"]))
            entry.set<JsonNode>("title", mapper.createObjectNode().put("id", title["id"].asInt()).put("name", title["name"].asText()))
            entry.set<JsonNode>("hit_boxes", mapper.createArrayNode().addAll(article["boxes"].map { box ->
                box.deepCopy<ObjectNode>().put("type", "word").put("word", words.first())
            }))
            entry.set<JsonNode>("media", issue["thumbnail"])
            entry
        }
        return mapper.createObjectNode().put("total_count", hits.size).set<JsonNode>("search_results", mapper.createArrayNode().addAll(results))
    }

    private fun text(article: JsonNode) = listOf("headline", "excerpt", "body").joinToString(" ") { article[it]?.asText().orEmpty() }.lowercase()

    // ---- catalogue (also under /ct/) ----

    private fun catalogue(method: String, path: List<String>, query: Map<String, String>): Any? {
        if (method != "GET") return null
        return when {
            path == listOf("titles") -> mapper.createObjectNode().set<JsonNode>("titles", mapper.createArrayNode().addAll(
                titles.sortedBy { it["sortorder"].asInt() }.map {
                    it.deepCopy<ObjectNode>().put("user_preferred_option", it["id"].asInt() == int(query, "user_preferred_title_id", -1))
                }))
            path.size == 3 && path[0] == "titles" && path[2] == "ads" -> {
                val titleId = title(path[1].toInt())["id"].asInt()
                mapper.createObjectNode().set<JsonNode>("ads", mapper.createArrayNode().addAll(catalog["ads"].filter { it["title_id"].asInt() == titleId }))
            }
            path.size == 3 && path[0] == "titles" && path[2] == "templates" -> {
                val names = query["names"].orEmpty().split(',').filter { it.isNotEmpty() }
                mapper.createObjectNode().set<JsonNode>("templates", mapper.createArrayNode().addAll(
                    title(path[1].toInt())["templates"].filter { names.isEmpty() || it["name"].asText() in names }))
            }
            path.size == 3 && path[0] == "titles" && path[2] == "issues" -> {
                val titleIssues = titleIssues(path[1].toInt())
                issueList(query["issue_ids"].orEmpty().split(',').mapNotNull { id -> titleIssues.find { it["id"].asText() == id } })
            }
            path.size == 4 && path[0] == "titles" && path[2] == "issues" && path[3] == "latest" ->
                issueList(titleIssues(path[1].toInt()).take(int(query, "limit", 10)))
            path.size == 4 && path[0] == "titles" && path[2] == "issues" && path[3] == "historical" -> {
                val titleIssues = titleIssues(path[1].toInt())
                issueList(ids(query["durations"]).mapNotNull { days ->
                    titleIssues.find { !date(it).isAfter(today.minusDays(days.toLong())) }
                }.distinct())
            }
            path == listOf("issues", "carousel") -> {
                val titleIds = ids(query["title_ids"])
                val until = today.minusDays(int(query, "start_day", 0).toLong())
                val count = int(query, "number_of_days", 7)
                val candidates = issues.filter { (titleIds.isEmpty() || it["title_id"].asInt() in titleIds) && !date(it).isAfter(until) }
                issueList(if (query["count_issues_per_title"] == "true") {
                    candidates.groupBy { it["title_id"].asInt() }.values.flatMap { it.take(count) }.sortedByDescending { it["publication_date"].asText() }
                } else {
                    candidates.filter { date(it).isAfter(until.minusDays(count.toLong())) }
                })
            }
            path == listOf("issues") -> {
                val titleIds = ids(query["title_ids"])
                val matching = inRange(issues.filter { titleIds.isEmpty() || it["title_id"].asInt() in titleIds }, query["from_date"], query["to_date"])
                issueList(matching.drop(int(query, "offset", 0)).take(int(query, "limit", 20)), matching.size)
            }
            path.size == 3 && path[0] == "issues" && path[2] == "meta" -> {
                val issue = issue(path[1])
                val meta = mapper.createObjectNode().put("issue_label", issue["name"].asText())
                    .put("article_count", issue["articles"].size()).put("issue_description", issue["description"].asText())
                meta.set<JsonNode>("teasers", mapper.createArrayNode().addAll(issue["articles"].take(3).map {
                    mapper.createObjectNode().put("article_id", it["id"].asInt()).put("headline", it["headline"].asText())
                }))
                mapper.createObjectNode().set<JsonNode>("meta", meta)
            }
            path.size == 4 && path[0] == "startpage" && path[3] == "articles" -> componentArticles(component(path[2].toInt(), "articles"))
            path.size == 4 && path[0] == "startpage" && path[3] == "podcast-episodes" -> componentEpisodes(component(path[2].toInt(), "podcast"))
            path == listOf("podcasts") -> mapper.createArrayNode().addAll(podcasts.map { it.deepCopy<ObjectNode>().without<ObjectNode>("episodes") })
            path.size == 2 && path[0] == "podcasts" -> (podcast(path[1]).deepCopy<ObjectNode>()).without<ObjectNode>("episodes")
            path.size == 3 && path[0] == "podcasts" && path[2] == "episodes" ->
                mapper.createArrayNode().addAll(episodes(podcast(path[1])).drop(int(query, "offset", 0)).take(int(query, "limit", 20)))
            path.size == 4 && path[0] == "podcasts" && path[2] == "episodes" -> withoutPremiumAudio(episode(podcast(path[1]), path[3]))
            else -> null
        }
    }

    private fun issueList(list: List<JsonNode>, total: Int = list.size): JsonNode =
        mapper.createObjectNode().put("total_count", total).set(
            "issues", mapper.createArrayNode().addAll(list.map { issue ->
                issue.deepCopy<ObjectNode>().also { copy -> copy["articles"].forEach { (it as ObjectNode).remove("body") } }
            }))

    /** The articles part of the start page with that id, filled from its issue or its title's newest issue. */
    private fun componentArticles(part: JsonNode): JsonNode {
        val params = part["params"]
        val issue = params["issue_id"]?.takeIf { !it.isNull }?.let { issue(it.asText()) }
            ?: titleIssues(params["titles"].first().asInt()).first()
        val answer = mapper.createObjectNode().put("title_id", issue["title_id"].asInt()).put("issue_id", issue["id"].asText())
            .put("issue_name", issue["name"].asText()).put("publication_date", issue["publication_date"].asText())
        answer.set<JsonNode>("articles", mapper.createArrayNode().addAll(issue["articles"].map { article ->
            mapper.createObjectNode().put("id", article["id"].asLong()).put("title_id", issue["title_id"].asInt())
                .put("issue_id", issue["id"].asText()).put("headline", article["headline"].asText())
                .put("excerpt", article["excerpt"].asText()).put("page_no", article["page_no"].asInt())
                .put("section_name", article["section_name"].asText()).also { node ->
                    node.set<JsonNode>("thumbnail", article["thumbnail"])
                    article["audio"]?.let { audio -> node.set<JsonNode>("audio", audio.deepCopy<ObjectNode>().retain("duration", "file_size")) }
                }
        }))
        return answer
    }

    /** The newest (or oldest) episodes of the podcast part's channels, up to its limit. */
    private fun componentEpisodes(part: JsonNode): JsonNode {
        val params = part["params"]
        val channels = params["podcast_channel_ids"].map { it.asText() }
        val all = podcasts.filter { it["slug"].asText() in channels }.flatMap { podcast ->
            podcast["episodes"].map { (withoutPremiumAudio(it).deepCopy<ObjectNode>()).put("channel_slug", podcast["slug"].asText())
                .put("channel_title", podcast["title"].asText()).put("category", podcast["category"].asText()) }
        }.sortedByDescending { it["publish_date"].asText() }
        val sorted = if (params["sort_order"]?.asText() == "oldest") all.reversed() else all
        return mapper.createObjectNode().set("episodes", mapper.createArrayNode().addAll(sorted.take(params["episodes_limit"]?.asInt() ?: 5)))
    }

    private fun component(id: Int, type: String): JsonNode =
        config["start_page"]["definition"]["layout"]["parts"].find { it["id"]?.asInt() == id && it["type"].asText() == type }
            ?: throw Failure(404, "No $type component $id")

    // ---- JSON-RPC device API ----

    private fun jsonRpc(exchange: HttpExchange): Any {
        val request = mapper.readTree(exchange.requestBody)
        val params = request["params"] ?: mapper.createObjectNode()
        val result: Any? = try {
            when (request["method"]?.asText()) {
                "Device.supportCode" -> {
                    val digest = MessageDigest.getInstance("SHA-256").digest(mapper.writeValueAsBytes(params["data"]))
                    digest.take(4).joinToString("") { "%02X".format(it) }
                }
                "Device.purchase" -> {
                    val products = config["in_app_products"].filter { it["package_name"].asText() == params["package_name"]?.asText() }
                    val reason = if (products.none { it["product_name"].asText() == params["product_name"]?.asText() }) "unknown_product"
                        else if (!PlayStore.sold(params["payload"]?.asText(), params["product_name"]?.asText())) "purchase_not_found" else null
                    if (reason != null) throw Failure(402, "The purchase could not be validated", mapper.createObjectNode().put("reason", reason))
                    true
                }
                "Device.report" -> {
                    val user = user(exchange)
                    val unknown = params["offline_title_ids"].map { it.asInt() }.filter { id -> titles.none { it["id"].asInt() == id } }
                    if (unknown.isNotEmpty()) throw Failure(400, "Unknown titles $unknown")
                    devices[params["firebase_instance_id"].asText()] = params.deepCopy<ObjectNode>()
                        .put("user_id", user?.get("user_id")?.asText())
                    true
                }
                "Device.customStrings" -> catalog["custom_strings"]
                "Device.titleGroups" -> catalog["title_groups"]
                "Issue.get" -> issue(params["issue_id"].asText()).also { requireAccess(exchange, it) }.let { issue ->
                    issue.deepCopy<ObjectNode>().also { copy -> copy["articles"].forEach { (it as ObjectNode).remove("body") } }
                }
                "Article.get" -> {
                    val issue = issue(params["issue_id"].asText())
                    requireAccess(exchange, issue)
                    mapper.createArrayNode().addAll(params["article_ids"].map { id ->
                        (article(issue, id.asInt()).deepCopy<ObjectNode>()).also { article ->
                            if (params["with_document"]?.asBoolean() == true) {
                                article.put("document", "<html><body><h1>${article["headline"].asText()}</h1><p>${article["body"].asText()}</p></body></html>")
                            }
                        }
                    })
                }
                "Issue.bundleToken" -> {
                    val issue = issue(params["issue_id"].asText())
                    requireAccess(exchange, issue)
                    val bundle = params["bundle_title_id"]?.asText().orEmpty()
                    sign("${issue["id"].asText()}|$bundle|${bearer(exchange).orEmpty()}").joinToString("") { "%02x".format(it) }
                }
                "Share.article" -> {
                    val issue = issue(params["issue_id"].asText())
                    val title = title(issue["title_id"].asInt())
                    if (!title["sharing"]["article_sharing_enabled"].asBoolean()) throw Failure(403, "Article sharing is off")
                    val article = article(issue, params["article_id"].asInt())
                    mapper.createObjectNode().put("url", shareUrl(exchange, title, issue) + "/article/${article["id"].asInt()}")
                }
                "Share.spread" -> {
                    val spreadId = params["spread_id"].asInt()
                    val issue = issues.find { issue -> issue["spreads"].any { it["id"].asInt() == spreadId } } ?: throw Failure(404, "Unknown spread")
                    val title = title(issue["title_id"].asInt())
                    if (!title["sharing"]["spread_sharing_enabled"].asBoolean()) throw Failure(403, "Spread sharing is off")
                    mapper.createObjectNode().put("url", shareUrl(exchange, title, issue) + "/spread/$spreadId")
                }
                else -> throw Failure(-32601, "Method not found")
            }
        } catch (failure: Failure) {
            if (failure.status == 401) throw failure
            val error = mapper.createObjectNode().put("code", failure.status).put("message", failure.message)
            failure.data?.let { error.set<JsonNode>("data", it) }
            return mapper.createObjectNode().put("jsonrpc", "2.0").set<ObjectNode>("error", error).set("id", request["id"])
        }
        if (request["id"] == null) return Unit
        return mapper.createObjectNode().put("jsonrpc", "2.0").set<ObjectNode>("result", mapper.valueToTree(result)).set("id", request["id"])
    }

    // ---- media host ----

    /** The image of a replica page, drawn as a plain page in a colour of its own. */
    private fun pageImage(url: String): ByteArray {
        issues.flatMap { it["spreads"] }.flatMap { listOfNotNull(it["left_page"], it["right_page"]) }
            .firstOrNull { it["image"]?.get("url")?.asText() == url } ?: throw Failure(404, "No page image $url")
        val image = java.awt.image.BufferedImage(300, 400, java.awt.image.BufferedImage.TYPE_INT_RGB)
        val graphics = image.createGraphics()
        graphics.color = java.awt.Color.WHITE
        graphics.fillRect(0, 0, 300, 400)
        graphics.color = java.awt.Color(url.hashCode() and 0x7F7F7F)
        graphics.fillRect(20, 20, 260, 100)
        graphics.dispose()
        return java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun shareUrl(exchange: HttpExchange, title: JsonNode, issue: JsonNode) =
        "http://${exchange.requestHeaders.getFirst("Host")}/share/${title["slug"].asText()}/${issue["id"].asText()}"

    // ---- data look-ups ----

    private fun title(id: Int) = titles.find { it["id"].asInt() == id } ?: throw Failure(404, "Unknown title $id")
    private fun titleIssues(titleId: Int) = title(titleId).let { issues.filter { it["title_id"].asInt() == titleId } }
    /** A file the catalogue names: a small image of one colour, or silent audio as long as the data says. */
    private fun file(name: String): ByteArray {
        val node = catalog.findParents("url").plus(catalog.findParents("audio_url")).plus(catalog.findParents("cover_image_url"))
            .find { parent -> parent.fields().asSequence().any { it.value.isTextual && it.value.asText().substringBefore('?') == name } }
            ?: throw Failure(404, "Unknown file $name")
        return when (fileType(name)) {
            "image/png" -> java.io.ByteArrayOutputStream().also { out ->
                val image = java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB)
                for (x in 0 until 8) for (y in 0 until 8) image.setRGB(x, y, name.hashCode() and 0xFFFFFF)
                javax.imageio.ImageIO.write(image, "png", out)
            }.toByteArray()
            else -> {
                val seconds = (node["duration"] ?: node["audio"]?.get("duration"))?.asInt() ?: 1
                val data = 8000 * seconds
                val header = java.nio.ByteBuffer.allocate(44).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                    .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
                    .putInt(8000).putInt(8000).putShort(1).putShort(8).put("data".toByteArray()).putInt(data)
                header.array() + ByteArray(data) { 0x80.toByte() }
            }
        }
    }

    private fun fileType(path: String) = when {
        path.endsWith(".jpg") || path.endsWith(".png") -> "image/png"
        path.endsWith(".mp3") -> "audio/wav"
        else -> null
    }

    private fun issue(id: String) = issues.find { it["id"].asText() == id } ?: throw Failure(404, "Unknown issue $id")
    private fun article(issue: JsonNode, id: Int) = issue["articles"].find { it["id"].asInt() == id } ?: throw Failure(404, "Unknown article $id")
    private fun podcast(slug: String) = podcasts.find { it["slug"].asText() == slug } ?: throw Failure(404, "Unknown podcast $slug")
    private fun episodes(podcast: JsonNode) = podcast["episodes"].sortedByDescending { it["publish_date"].asText() }.map { withoutPremiumAudio(it) }

    /** A premium episode's audio address is only handed out through its audio request. */
    private fun withoutPremiumAudio(episode: JsonNode): JsonNode =
        if (episode["premium"].asBoolean()) episode.deepCopy<ObjectNode>().without<JsonNode>("audio_url") else episode
    private fun episode(podcast: JsonNode, slug: String) = podcast["episodes"].find { it["slug"].asText() == slug } ?: throw Failure(404, "Unknown episode $slug")
    private fun date(issue: JsonNode) = LocalDate.parse(issue["publication_date"].asText())

    private fun inRange(list: List<JsonNode>, from: String?, to: String?) = list.filter {
        (from == null || !date(it).isBefore(LocalDate.parse(from))) && (to == null || !date(it).isAfter(LocalDate.parse(to)))
    }

    private fun ids(list: String?) = list.orEmpty().split(',').filter { it.isNotBlank() }.map { it.trim().toInt() }
    private fun int(query: Map<String, String>, name: String, default: Int) = query[name]?.toInt() ?: default

    private fun form(text: String?): Map<String, String> = text.orEmpty().split('&').filter { '=' in it }.associate {
        val (key, value) = it.split('=', limit = 2)
        URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
    }

    companion object {
        /** Starts the stand-in on 127.0.0.1:[port] (0 picks a free port) with the data of [dataDir]. */
        @JvmStatic
        fun start(
            port: Int = (System.getProperty("backend.port") ?: System.getenv("BACKEND_PORT") ?: "8089").toInt(),
            dataDir: File = File(System.getProperty("backend.data") ?: "stubs/standin/data")
        ): Backend = Backend(dataDir, port)

        @JvmStatic
        fun main(args: Array<String>) {
            println("Backend stand-in: REST API at ${start().url}")
        }
    }
}
