package se.synenia.media.reader.database

import java.util.concurrent.ConcurrentHashMap
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.IssueInfo

/** The issue infos the app has fetched, by issue. */
object IssueInfoCache {
    private val infos = ConcurrentHashMap<IssueIdentifier, IssueInfo>()

    operator fun get(identifier: IssueIdentifier): IssueInfo? = infos[identifier]

    fun put(info: IssueInfo) {
        infos[info.identifier] = info
    }

    fun all(): List<IssueInfo> = infos.values.toList()
}
