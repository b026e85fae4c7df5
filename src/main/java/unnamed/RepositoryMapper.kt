package unnamed

import com.fasterxml.jackson.databind.JsonNode
import se.synenia.domain.model.Article
import se.synenia.domain.model.Issue
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.TitleGroup
import se.synenia.media.reader.utils.TitleGroupUtil
import se.synenia.prenlyapi.api.model.IssueTO

/**
 * Reads the answers of the repository's device API calls. Kind 0 gives the custom strings and
 * keeps them in the repository's cache, kinds 1 and 2 the shared URL of an article or a spread.
 */
class RepositoryMapper(private val repository: ApiRepository, private val kind: Int) : (ApiResult) -> Any {
    override fun invoke(response: ApiResult): Any {
        // result is null whenever the call failed, so an error answer throws here.
        val result = response.result!!
        if (kind != 0) {
            // path() gives a missing node instead of null, so a missing url does not throw.
            return result.path("url").asText()
        }
        // Each field becomes its key and text value; the map is cached before it is returned.
        val strings = result.properties().associate { (key, value) -> key to value.asText() }
        repository.cacheProvider.setCustomStrings(strings)
        return strings
    }
}

/**
 * Kind 4 reads an issue and saves it on the device; kind 5 reads the title groups, saves them and
 * keeps those that hold one of the titles in [argument] (all when it is null).
 */
class RepositoryArgMapper(private val kind: Int, private val repository: ApiRepository, private val argument: Any?) : (ApiResult) -> Any {
    override fun invoke(response: ApiResult): Any {
        // The answer's JSON tree is what gets saved, not a form rebuilt from the mapped model.
        val json = response.result.toString()
        if (kind == 4) {
            val issueTO = JsonMapperFactory.mapper().treeToValue(response.result, IssueTO::class.java)
            val issue: Issue = ApiModelMappers.toIssueList(listOf(issueTO))[0]
            // For kind 4 the argument must be an IssueIdentifier; anything else throws
            // ClassCastException.
            repository.storageUtils.saveIssueToDisk(argument as IssueIdentifier, json, IssueMappers.toIssueInfo(issueTO))
            return issue
        }
        repository.storageUtils.saveTitleGroupList(json)
        // Each title id is parsed from its text, so numbers and numeric strings both work; a
        // non-numeric one throws NumberFormatException.
        val titleIds = (argument as List<*>?)?.map { it.toString().toInt() }
        // A null list from the reader counts as no groups.
        return TitleGroupUtil.readJsonListWithoutTitles(json).orEmpty()
            .filter { group: TitleGroup -> titleIds == null || group.titleIds.any { it in titleIds } }
    }
}

/**
 * Readers of the other device API answers.
 */
object RequestMappers {
    val supportCode: (ApiResult) -> String = { it.result!!.asText() }

    val bundleToken: (ApiResult) -> String = { it.result!!.asText() }

    /**
     * Goes through the result's elements; a missing id reads as 0.
     */
    val articles: (ApiResult) -> List<Article> = { it.result!!.map(::toArticle) }

    /**
     * The same reader: the document asked for by ArticleCall kind 1 is not read here.
     */
    val articlesWithDocument: (ApiResult) -> List<Article> = articles

    /** A report needs nothing read from the answer. */
    val reportSent: (ApiResult) -> Unit = {}

    /** The server keeps the accepted purchase; nothing is read from the answer. */
    val purchaseValidated: (ApiResult) -> Unit = {}

    /**
     * external_id is null unless it is a JSON string.
     */
    private fun toArticle(node: JsonNode) = Article(
        node.path("id").asInt(),
        node.path("headline").asText(),
        node.path("slug").asText(),
        node.path("section_name").asText(),
        node.path("external_id").takeIf { it.isTextual }?.asText(),
    )
}
