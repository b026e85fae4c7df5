package se.synenia.media.reader

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves [spacing] pixels between neighbouring items of a start page component's grid. */
class ArticlesStartPageComponentItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Each item gets half the spacing on one side and the rest on the other. For example,
        // spacing 5 gives 2 on the left/top and 3 on the right/bottom, so two neighbours together
        // still leave 5.
        val half = spacing / 2
        outRect.set(half, half, spacing - half, spacing - half)
    }
}
