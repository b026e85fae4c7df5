package se.synenia.media.reader.database

import java.util.concurrent.ConcurrentHashMap
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.IssueInfo

/** The issue infos the app has fetched, by issue. */
object IssueInfoCache {
    private val infos = ConcurrentHashMap<IssueIdentifier, IssueInfo>()
    /**
     * Flags outlive the infos, so an info put again later still gets the flag set earlier.
     */
    private val readFlags = ConcurrentHashMap<IssueIdentifier, Boolean>()

    operator fun get(identifier: IssueIdentifier): IssueInfo? = infos[identifier]

    fun put(info: IssueInfo) {
        // A stored flag overrides the isRead of the info being put.
        readFlags[info.identifier]?.let { info.isRead = it }
        infos[info.identifier] = info
    }

    fun all(): List<IssueInfo> = infos.values.toList()

    /** Changes the stored flags of an issue; they apply to its info now or when it is put. */
    fun getWriter(identifier: IssueIdentifier) = Writer(identifier)

    class Writer(private val identifier: IssueIdentifier) {
        private var read: Boolean? = null

        fun setRead(read: Boolean) = apply { this.read = read }

        fun commit() {
            // A commit without setRead changes nothing.
            read?.let {
                readFlags[identifier] = it
                infos[identifier]?.isRead = it
            }
        }
    }
}
