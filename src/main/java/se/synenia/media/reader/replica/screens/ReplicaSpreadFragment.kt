/*
 * Builds a horizontally scrollable row of equally wide ReplicaPageViews, one per page of the
 * ReplicaSpreadItem whose id its arguments carry, taken from the ReplicaActivity view model's
 * loaded state. Article taps and zoom changes reach the reader only through the Callback from
 * setCallback; until it is set they are dropped. Once the view exists, it scrolls to the edge
 * named in its arguments and asks every page view to render.
 */
package se.synenia.media.reader.replica.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import se.synenia.domain.model.IssueIdentifier
import se.synenia.media.reader.replica.ReplicaPageView
import se.synenia.media.reader.touch_dispatcher.TouchEventDispatcher
import se.synenia.media.reader.widget.MagicLayout

/** The pages of one [ReplicaSpreadItem] side by side, opened scrolled to the edge its arguments say. */
class ReplicaSpreadFragment : Fragment() {

    /** What the fragment needs from the reader around it. */
    interface Callback {
        val viewPager: ViewPager2
        val replicaLayout: MagicLayout
        val touchEventDispatcher: TouchEventDispatcher
        fun onArticleClick(issueId: IssueIdentifier, articleId: Int, subArticleId: Int?)
    }

    enum class ScrollPos { LEFT, RIGHT }

    private var callback: Callback? = null
    private var scrollView: HorizontalScrollView? = null
    private val pageViews = mutableListOf<ReplicaPageView>()

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val activity = requireActivity() as ReplicaActivity
        val state = with(activity) { activity.viewModel.loadedState }
        // With no loaded state, or when the id names no spread item, no page is added and the
        // fragment shows an empty scroll view.
        val item = state?.findItem(requireArguments().getLong(ARG_ITEM_ID)) as? ReplicaSpreadItem
        val row = LinearLayout(inflater.context)
        pageViews.clear()
        if (state != null && item != null) {
            val articles = state.data.issuesData[item.issueId]?.issue?.articles.orEmpty()
            // Search boxes count only for this item's issue, and then only on the page whose
            // number they carry.
            val searchBoxes = state.data.searchBoxes?.takeIf { it.issueIdentifier == item.issueId }
            item.pages.forEach { page ->
                val pageView = ReplicaPageView(
                    inflater.context,
                    page,
                    articles,
                    searchBoxes?.takeIf { it.pageNumber == page.pageNumber }?.searchBoxes,
                    { articleId -> callback?.onArticleClick(item.issueId, articleId, null) },
                    // A zoomed page is moved by the finger, so the pager does not turn pages then.
                    { zoom -> callback?.viewPager?.isUserInputEnabled = zoom <= 1.0 }
                )
                pageViews.add(pageView)
                // Width 0 with weight 1 shares the row evenly, so each page of a two-page spread
                // gets half.
                row.addView(pageView, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
            }
        }
        return HorizontalScrollView(inflater.context).apply {
            // Makes the row at least as wide as the viewport, which gives the weighted pages a
            // width to share.
            isFillViewport = true
            addView(row, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT))
            scrollView = this
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Posted so the scroll runs after the first layout, when the row has a width to scroll
        // across.
        view.post {
            if (requireArguments().getSerializable(ARG_SCROLL_POS) == ScrollPos.RIGHT) scrollToRight() else scrollToLeft()
        }
        invalidatePageViews()
    }

    override fun onDestroyView() {
        // Released with the view; until the next onCreateView, invalidatePageViews and the scroll
        // calls do nothing.
        scrollView = null
        pageViews.clear()
        super.onDestroyView()
    }

    fun invalidatePageViews() {
        pageViews.forEach { it.invalidatePage() }
    }

    fun scrollToLeft() {
        scrollView?.fullScroll(View.FOCUS_LEFT)
    }

    fun scrollToRight() {
        scrollView?.fullScroll(View.FOCUS_RIGHT)
    }

    companion object {
        private const val ARG_ITEM_ID = "item_id"
        private const val ARG_SCROLL_POS = "scroll_pos"

        fun newInstance(itemId: Long, scrollPos: ScrollPos) = ReplicaSpreadFragment().apply {
            arguments = bundleOf(ARG_ITEM_ID to itemId, ARG_SCROLL_POS to scrollPos)
        }
    }
}
