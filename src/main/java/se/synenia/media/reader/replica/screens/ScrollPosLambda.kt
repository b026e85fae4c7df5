/*
 * Picks the edge a spread fragment starts scrolled to when the view pager moves to a position, by
 * comparing that position with the pager's current item and, in page mode, the parity of the
 * current page index.
 */
package se.synenia.media.reader.replica.screens

import kotlin.jvm.internal.Lambda
import se.synenia.media.reader.replica.screens.state.ReplicaScreenMode
import se.synenia.media.reader.replica.screens.state.ReplicaScreenState
import se.synenia.media.reader.replica.screens.state.getReplicaScreenMode

internal class ScrollPosLambda(private val activity: ReplicaActivity) :
    Lambda<ReplicaSpreadFragment.ScrollPos>(1), Function1<Int, ReplicaSpreadFragment.ScrollPos> {
    override fun invoke(newPosition: Int): ReplicaSpreadFragment.ScrollPos {
        val currentItem = activity.viewBinding.viewPager.currentItem
        // Earlier spreads, and the current one on an even page in page mode, scroll to the right edge.
        return when {
            // Example: current item 3, new position 3, page mode and page index 4 give RIGHT;
            // index 5, a null loaded state or another screen mode give LEFT.
            newPosition < currentItem ||
                (
                    newPosition == currentItem &&
                        getReplicaScreenMode(activity) == ReplicaScreenMode.Page &&
                        with(activity) { activity.viewModel.loadedState }?.currentPageIndex()?.rem(2) == 0
                    )
            -> ReplicaSpreadFragment.ScrollPos.RIGHT
            else
            -> ReplicaSpreadFragment.ScrollPos.LEFT
        }
    }
}
