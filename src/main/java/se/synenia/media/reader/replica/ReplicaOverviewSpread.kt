package se.synenia.media.reader.replica

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import se.synenia.domain.model.Media
import se.synenia.media.reader.utils.RepositoryFactory

/** A spread's page thumbnails in the replica overview. */
class ReplicaOverviewSpread @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    /** Shows the page's thumbnail from the media host of the app configuration. */
    fun showThumbnail(view: ImageView, media: Media?) {
        val host = RepositoryFactory.obtainRepo().locallyStoredAppConfiguration()?.mediaHost
        val path = media?.thumbnailUrl
        if (host == null || path == null) view.setImageDrawable(null)
        else Glide.with(view).load(Uri.parse(host).buildUpon().appendEncodedPath(path).build()).into(view)
    }

    /** Lets go of the thumbnails when the row is recycled. */
    fun recycle() {
        for (i in 0 until childCount) (getChildAt(i) as? ImageView)?.let {
            Glide.with(it).clear(it)
            it.setImageDrawable(null)
        }
    }
}
