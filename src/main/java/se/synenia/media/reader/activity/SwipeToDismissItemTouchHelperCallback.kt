package se.synenia.media.reader.activity

import android.content.Context
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/** Lets list rows be swiped away sideways; reports the adapter position of a swiped row. */
class SwipeToDismissItemTouchHelperCallback(
    context: Context,
    private val onSwiped: (position: Int) -> Unit,
) : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    /**
     * No drag directions are set, so rows never move and only swipes act.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

    /**
     * The position is RecyclerView.NO_POSITION (-1) when the row is no longer bound, and it is
     * passed on unchanged.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) = onSwiped(viewHolder.bindingAdapterPosition)
}
