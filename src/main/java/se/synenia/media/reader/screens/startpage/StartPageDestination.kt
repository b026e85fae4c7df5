package se.synenia.media.reader.screens.startpage

import android.net.Uri
import se.synenia.domain.model.Issue
import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.ScreenDestination
import se.synenia.media.reader.replica.screens.state.ReplicaSubDestination

/**
 * Where the start page navigates to after an intent: a tab (index in the shown tab list), a custom
 * tab with a page to open in it, a downloaded issue, or another screen.
 */
sealed interface StartPageDestination {

    data class Tab(val index: Int) : StartPageDestination

    /**
     * A null uri means no particular page is given.
     */
    data class CustomTab(val index: Int, val uri: Uri?) : StartPageDestination

    data class Screen(val destination: ScreenDestination) : StartPageDestination

    /**
     * Opens the issue at these indexes; replicaSubDestination may be null.
     */
    data class Replica(
        val identifier: IssueIdentifier,
        val issue: Issue,
        val spreadIndex: Int,
        val pageIndex: Int,
        val articleIndex: Int,
        val replicaSubDestination: ReplicaSubDestination?
    ) : StartPageDestination
}
