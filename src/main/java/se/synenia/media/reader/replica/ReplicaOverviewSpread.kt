package se.synenia.media.reader.replica

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import se.synenia.domain.model.Media
import se.synenia.media.reader.activity.BaseFragmentActivity
import se.synenia.media.reader.replica.renderer.PageRenderer
import se.synenia.media.reader.replica.renderer.TileJob

/** A spread's page thumbnails in the replica overview, drawn by the page renderer. */
class ReplicaOverviewSpread @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    /**
     * At most one job per view. An entry goes when its bitmap arrives or when the view is shown
     * again.
     */
    private val jobs = HashMap<ImageView, TileJob>()

    /** Shows the page in [view], replacing what it showed. */
    fun showThumbnail(view: ImageView, media: Media?) {
        // Cancelled first, so a slower earlier page cannot overwrite the new one.
        jobs.remove(view)?.cancel()
        view.setImageDrawable(null)
        media ?: return
        val job = PageRenderer.tileJob(media) { bitmap ->
            view.setImageBitmap(bitmap)
            jobs.remove(view)
        }
        // Tracked only when the activity took the job; otherwise there is nothing to cancel.
        if ((context as? BaseFragmentActivity)?.postToActivityThread(job) == true) jobs[view] = job
    }

    /** Lets go of the thumbnails when the row is recycled. */
    fun recycle() {
        jobs.values.forEach { it.cancel() }
        jobs.clear()
        for (i in 0 until childCount) (getChildAt(i) as? ImageView)?.setImageDrawable(null)
    }
}
