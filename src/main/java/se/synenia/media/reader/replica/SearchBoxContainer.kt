/*
 * Keeps a page's search-hit boxes and, the first time it is attached to a page view, creates one
 * overlay view for each visible box. Two alpha animators share the resulting view list: one fades
 * the overlays in and the other fades them out. searchBoxState records which fade was last
 * started. onScroll picks a fade by comparing the zoom area with a threshold read from resources.
 * onScroll does nothing until addSearchBoxViewsToLayout has created at least one view, and it does
 * nothing again after removeSearchResults has emptied the list.
 */
package se.synenia.media.reader.replica

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import se.synenia.domain.model.archive.ReplicaPageBox
import se.synenia.media.reader.R
import se.synenia.media.reader.utils.createSearchBoxView
import se.synenia.media.reader.utils.getRectF
import se.synenia.media.reader.widget.MagicLayoutParams

/**
 * Abstraction of a list of [ReplicaPageBox] objects.
 */
class SearchBoxContainer(context: Context, searchBoxList: List<ReplicaPageBox>?) {

    /**
     * UNSET holds only until the first fade starts; after that the state switches between VISIBLE
     * and HIDDEN.
     */
    enum class SearchBoxState {
        UNSET, VISIBLE, HIDDEN
    }

    companion object {
        /**
         * The duration is in milliseconds and is used by both fades.
         */
        private const val SEARCH_BOX_ANIMATION_DURATION = 1200L
    }

    // The search boxes for the whole page.
    private var searchBoxes: List<ReplicaPageBox>
    // The search box views that belong to this search result.
    private var searchBoxViews: List<View> = ArrayList()
    /**
     * This is set when a fade starts, not when it ends, so it holds the target state.
     */
    private var searchBoxState = SearchBoxState.UNSET

    private val searchBoxShowAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(SEARCH_BOX_ANIMATION_DURATION)
    private val searchBoxHideAnimator = ValueAnimator.ofFloat(1f, 0f).setDuration(SEARCH_BOX_ANIMATION_DURATION)

    // Indicates if this container has already shown its search boxes.
    private var hasSearchBoxesBeenShown = false

    // At which zoom level the search boxes are hidden.
    private var visibilityZoomThreshold: Float = ResourcesCompat.getFloat(context.resources, R.dimen.search_box_visibility_zoom_threshold)

    init {
        // Copying the list with toList means later changes to the caller's list do not affect this
        // container; a null list becomes empty.
        this.searchBoxes = if (searchBoxList != null) searchBoxList.toList() else emptyList()

        val showListener = ValueAnimator.AnimatorUpdateListener { updatedAnimator: ValueAnimator ->
            val value = updatedAnimator.animatedValue as Float
            // Each frame sets the alpha and makes the view visible, because showSearchBoxViews
            // creates views as GONE with alpha 0.
            for (view in searchBoxViews) {
                view.alpha = value
                if (view.visibility != View.VISIBLE) {
                    view.visibility = View.VISIBLE
                }
            }
        }
        searchBoxShowAnimator.addUpdateListener(showListener)
        val hideListener = ValueAnimator.AnimatorUpdateListener { updatedAnimator: ValueAnimator ->
            val value = updatedAnimator.animatedValue as Float
            for (view in searchBoxViews) {
                // Alpha is updated only above 0; the final frame at 0 makes the view GONE instead,
                // so fully faded overlays take no space and get no touches.
                if (value > 0f) {
                    view.alpha = value
                } else {
                    view.visibility = View.GONE
                }
            }
        }
        searchBoxHideAnimator.addUpdateListener(hideListener)
    }

    private fun animateHideSearchBox() {
        // The guard stops repeated onScroll calls from restarting a fade that is already hiding or
        // hidden.
        if (!isSearchBoxesHidden() && hasSearchBoxes()) {
            searchBoxState = SearchBoxState.HIDDEN
            // Calling end() on the show animator snaps the views to alpha 1, so the hide fade
            // starts from a consistent value.
            if (searchBoxShowAnimator.isRunning) {
                // End the showing.
                searchBoxShowAnimator.end()
            }
            searchBoxHideAnimator.start()
        }
    }

    private fun animateShowSearchBox() {
        // This mirrors animateHideSearchBox: a fade already running or finished toward visible is
        // not restarted.
        if (!isSearchBoxesShowing() && hasSearchBoxes()) {
            searchBoxState = SearchBoxState.VISIBLE
            if (searchBoxHideAnimator.isRunning) {
                // End the hiding.
                searchBoxHideAnimator.end()
            }
            searchBoxShowAnimator.start()
        }
    }

    private fun hasSearchBoxes() = searchBoxViews.isNotEmpty()

    private fun isSearchBoxesHidden(): Boolean {
        return searchBoxHideAnimator.isRunning || searchBoxState == SearchBoxState.HIDDEN
    }

    private fun isSearchBoxesShowing(): Boolean {
        return searchBoxShowAnimator.isRunning || searchBoxState == SearchBoxState.VISIBLE
    }

    /**
     * Each box gets a view from createSearchBoxView, and boxes for which it returns null are
     * skipped. Each view is added to the page's root layout and placed relative to pageView using
     * the box rectangle. Views start hidden so the show fade can bring them in.
     */
    private fun showSearchBoxViews(pageView: ReplicaPageView, visibleSearchBoxes: List<ReplicaPageBox>) {
        val layout = pageView.rootLayout
        val views = mutableListOf<View>()
        visibleSearchBoxes.forEach { searchBox ->
            val view = pageView.context.createSearchBoxView(searchBox, layout!!)
            if (view != null) {
                layout.addView(view)
                val params = view.layoutParams as MagicLayoutParams
                params.setRelativeTo(pageView, searchBox.getRectF(1.0, 1.0))
                view.layoutParams = params
                view.alpha = 0f
                view.visibility = View.GONE
                views.add(view)
            }
        }
        searchBoxViews = views
    }

    fun addSearchBoxViewsToLayout(replicaPageView: ReplicaPageView) {
        // Only the first call builds views. The flag is set in every case, so later calls do
        // nothing.
        if (!hasSearchBoxesBeenShown) {
            val visibleSearchBoxes = mutableListOf<ReplicaPageBox>()
            for (searchBox in searchBoxes) {
                if (searchBox.isVisible) {
                    visibleSearchBoxes.add(searchBox)
                }
            }
            showSearchBoxViews(replicaPageView, visibleSearchBoxes)
            animateShowSearchBox()
        }
        hasSearchBoxesBeenShown = true
    }

    /**
     * A zoom area equal to the threshold counts as zoomed in and hides the boxes. For example,
     * with a threshold of 2.0, a zoom area of 2.0 hides them and 1.5 shows them.
     */
    fun onScroll(zoomArea: Double) {
        if (hasSearchBoxes()) {
            if (zoomArea >= visibilityZoomThreshold) {
                animateHideSearchBox()
            } else {
                animateShowSearchBox()
            }
        }
    }

    fun removeSearchResults(rootLayout: ViewGroup) {
        // Setting the flag keeps addSearchBoxViewsToLayout from rebuilding the views later. The
        // list is copied before it is cleared so the old views can still be removed from the
        // layout.
        hasSearchBoxesBeenShown = true
        val itemsToRemove = searchBoxViews.toList()
        searchBoxes = emptyList()
        searchBoxViews = emptyList()
        itemsToRemove.forEach { searchView -> rootLayout.removeView(searchView) }
    }
}
