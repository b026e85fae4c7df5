/*
 * Reads and writes JSON files under the app's filesDir: one app configuration file, one title
 * group file, and one file per issue at issues/<titleId>/<issueId>.json. Writes create any missing
 * parent folders and replace the whole file. A loaded issue is parsed into IssueTO and then mapped
 * to the domain Issue.
 */
package se.synenia.media.reader.utils

import java.io.File
import java.io.FileNotFoundException
import se.synenia.domain.model.Issue
import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.prenlyapi.api.model.IssueTO
import unnamed.ApiModelMappers
import unnamed.JsonMapperFactory

/**
 * Files the app keeps in its private storage: the app configuration, downloaded issues and the
 * title group list.
 */
object StorageUtils {
    private fun file(name: String) = File(SyneniaReaderApplication.context.filesDir, name)

    private fun issueFile(identifier: IssueIdentifier) = file("issues/${identifier.titleId}/${identifier.issueId}.json")

    private fun write(target: File, text: String) {
        // Parent folders are created first because the folder of a title's first issue does not
        // exist yet, and writeText throws without it.
        target.parentFile?.mkdirs()
        target.writeText(text)
    }

    /**
     * Null when no configuration has been saved yet.
     */
    fun loadAppConfig(): String? = file("appconfig.json").takeIf { it.exists() }?.readText()

    fun saveAppConfig(json: String) = write(file("appconfig.json"), json)

    fun clearAppConfig() {
        file("appconfig.json").delete()
    }

    /**
     * Throws FileNotFoundException for an issue that was never saved; the single IssueTO is mapped
     * as a one-item list and the first result is taken.
     */
    @Throws(FileNotFoundException::class)
    fun loadIssueFromDisk(identifier: IssueIdentifier): Issue? = ApiModelMappers.toIssueList(
        listOf(JsonMapperFactory.mapper().readValue(issueFile(identifier).inputStream(), IssueTO::class.java))
    )[0]

    fun saveIssueToDisk(identifier: IssueIdentifier, json: String) = write(issueFile(identifier), json)

    fun saveTitleGroupList(json: String) = write(file("titlegroups.json"), json)
}
