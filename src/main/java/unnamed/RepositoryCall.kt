/*
 * Nothing is sent until a call object is invoked, so each one can stand as the call of a
 * DataRequest or EmptyRequest. Every request goes out with id 0 and false as the client's second
 * argument.
 */
package unnamed

import se.synenia.domain.model.IssueIdentifier

/**
 * The device API calls of the repository. Each sends one JSON-RPC request through the
 * repository's client when invoked and returns its [ApiResult].
 */
private fun ApiRepository.rpc(method: String, params: Map<String, Any?>): ApiResult =
    client.call(RpcRequest(params, method, 0), false)

/** Kind 0 fetches the custom strings, kind 1 the title groups. */
class RepositoryCall(private val repository: ApiRepository, private val kind: Int) : () -> Any {
    // Any kind other than 0 sends Device.titleGroups. Neither method takes params.
    override fun invoke(): Any =
        repository.rpc(if (kind == 0) "Device.customStrings" else "Device.titleGroups", emptyMap())
}

class IssueCall(private val repository: ApiRepository, private val identifier: IssueIdentifier, private val loggedIn: Boolean) : () -> Any {
    /**
     * Sends the identifier's two ids with the login state. RepositoryArgMapper of kind 4 reads the
     * answer back into an Issue.
     */
    override fun invoke(): Any = repository.rpc(
        "Issue.get",
        mapOf("title_id" to identifier.titleId, "issue_id" to identifier.issueId, "logged_in" to loggedIn),
    )
}

/** Kind 1 also asks for each article's document. */
class ArticleCall(
    private val repository: ApiRepository,
    private val issueId: String,
    private val articleIds: Collection<Int>,
    private val loggedIn: Boolean,
    private val kind: Int,
) : () -> Any {
    /**
     * with_document is true only for kind 1, so kind 0 or any other value asks without documents.
     * The article ids are copied into a List whatever Collection was passed.
     */
    override fun invoke(): Any = repository.rpc(
        "Article.get",
        mapOf("issue_id" to issueId, "article_ids" to articleIds.toList(), "logged_in" to loggedIn, "with_document" to (kind == 1)),
    )
}

/**
 * RepositoryMapper with a nonzero kind reads the shared url from the answer.
 */
class ShareArticleCall(private val articleId: Int, private val repository: ApiRepository, private val issueId: String) : () -> Any {
    override fun invoke(): Any = repository.rpc("Share.article", mapOf("issue_id" to issueId, "article_id" to articleId))
}

class ShareSpreadCall(private val spreadId: Int, private val repository: ApiRepository) : () -> Any {
    override fun invoke(): Any = repository.rpc("Share.spread", mapOf("spread_id" to spreadId))
}

class BundleTokenCall(
    private val repository: ApiRepository,
    private val identifier: IssueIdentifier?,
    private val bundleTitleId: String?,
) : () -> Any {
    /**
     * With a null identifier, title_id and issue_id are sent as null beside bundle_title_id.
     */
    override fun invoke(): Any = repository.rpc(
        "Issue.bundleToken",
        mapOf("title_id" to identifier?.titleId, "issue_id" to identifier?.issueId, "bundle_title_id" to bundleTitleId),
    )
}

class ReportCall(
    private val repository: ApiRepository,
    private val firebaseInstanceId: String,
    private val notificationsAllowed: Boolean,
    private val offlineTitleIds: List<Int>,
) : () -> Any {
    /**
     * RequestMappers.reportSent reads nothing from this answer.
     */
    override fun invoke(): Any = repository.rpc(
        "Device.report",
        mapOf(
            "firebase_instance_id" to firebaseInstanceId,
            "notifications_allowed" to notificationsAllowed,
            "offline_title_ids" to offlineTitleIds,
        ),
    )
}
