/*
 * Lists the inserted issues of the pager item whose id its arguments carry, looked up in the
 * ReplicaActivity view model's loaded state, as padded issue ids. A tap starts ReplicaActivity for
 * that insert with the loaded state's context issue.
 */
package se.synenia.media.reader.replica.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

/** The issues inserted in an issue (supplements); a tap opens one in the reader. */
class ReplicaAttachmentsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val activity = requireActivity() as ReplicaActivity
        val state = with(activity) { activity.viewModel.loadedState }
        // With no loaded state, or an id that names no attachment item, the list is empty, because
        // both attachment lists then fall back to empty.
        val item = state?.findItem(requireArguments().getLong(ARG_ITEM_ID)) as? ReplicaAttachmentItem
        return LinearLayout(inflater.context).apply {
            orientation = LinearLayout.VERTICAL
            (item?.attachments1.orEmpty() + item?.attachments2.orEmpty()).forEach { insert ->
                addView(TextView(context).apply {
                    text = insert.issueIdentifier.issueId
                    setPadding(32, 32, 32, 32)
                    setOnClickListener {
                        // state cannot be null here: rows exist only when item was found in it.
                        startActivity(ReplicaActivity.startActivityIntent(context, state!!.data.contextIssueId, insert.issueIdentifier))
                    }
                })
            }
        }
    }

    companion object {
        private const val ARG_ITEM_ID = "item_id"

        fun newInstance(itemId: Long) = ReplicaAttachmentsFragment().apply { arguments = bundleOf(ARG_ITEM_ID to itemId) }
    }
}
