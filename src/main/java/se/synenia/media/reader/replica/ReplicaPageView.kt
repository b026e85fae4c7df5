package se.synenia.media.reader.replica

import android.annotation.SuppressLint
import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import se.synenia.domain.model.ArticleInfo
import se.synenia.domain.model.ReplicaPage
import se.synenia.domain.model.archive.ReplicaPageBox
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.BaseFragmentActivity
import se.synenia.media.reader.replica.renderer.PageRenderer
import se.synenia.media.reader.replica.renderer.TileJob
import se.synenia.media.reader.widget.MagicLayout

/**
 * One replica page: its image from the renderer, the search hits on it, a tap on an article opens
 * it ([onArticleClick]) and a double tap zooms in and out.
 */
@SuppressLint("ViewConstructor")
class ReplicaPageView(
    context: Context,
    val page: ReplicaPage,
    private val articles: List<ArticleInfo>,
    searchBoxes: List<ReplicaPageBox>?,
    private val onArticleClick: (Int) -> Unit,
    private val onZoomChanged: (Double) -> Unit,
) : FrameLayout(context) {

    /** The page's own layout: the image and the views placed on it, zoomed together. */
    val rootLayout: MagicLayout? = MagicLayout(context)
    /**
     * FIT_XY stretches the bitmap to the view, so fractions of the view are fractions of the page.
     */
    private val imageView = ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_XY }
    /**
     * Null when the page has no search hits.
     */
    private val searchBoxContainer = searchBoxes?.let { SearchBoxContainer(context, it) }
    private var tileJob: TileJob? = null

    var zoom: Double = 1.0
        private set

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true on down keeps the rest of the touch coming to this view, which taps and
        // double taps need.
        override fun onDown(e: MotionEvent) = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // The tap in fractions of the unzoomed page (the zoom is around the centre).
            val x = ((e.x - width / 2f) / zoom + width / 2f) / width
            // Example: width 1000, zoom 2 and a tap at x 750 give (250 / 2 + 500) / 1000 = 0.625.
            val y = ((e.y - height / 2f) / zoom + height / 2f) / height
            // Only boxes on this page count; where boxes overlap, the first article in list order
            // wins.
            val article = articles.firstOrNull { article ->
                article.boxes.any { it.pageNumber == page.pageNumber && it.contains(x, y) }
            } ?: return false
            onArticleClick(article.id)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Any zoom above 1 goes back to 1; at 1 or below it goes to DOUBLE_TAP_ZOOM.
            setZoom(if (zoom > 1.0) 1.0 else DOUBLE_TAP_ZOOM)
            return true
        }
    })

    init {
        id = R.id.zoom_view
        rootLayout!!.addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(rootLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setZoom(value: Double) {
        zoom = value
        // Scales around the view's pivot, by default its centre, as the tap maths assumes.
        rootLayout?.scaleX = value.toFloat()
        rootLayout?.scaleY = value.toFloat()
        searchBoxContainer?.onScroll(value)
        onZoomChanged(value)
    }

    /** Asks the renderer for the page once more unless it is drawn or being drawn. */
    fun invalidatePage() {
        // If the activity did not take a job, tileJob stays null, so the next call tries again.
        if (tileJob != null || imageView.drawable != null) return
        val media = page.imageMedia ?: return
        val job = PageRenderer.tileJob(media) { bitmap ->
            imageView.setImageBitmap(bitmap)
            tileJob = null
        }
        if ((context as? BaseFragmentActivity)?.postToActivityThread(job) == true) tileJob = job
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The boxes are placed relative to the page, so they are added once it has a size.
        if (width > 0) searchBoxContainer?.addSearchBoxViewsToLayout(this)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = gestureDetector.onTouchEvent(event) || super.onTouchEvent(event)

    /**
     * While zoomed, the page claims horizontal drags, so a parent that asks this leaves them to
     * the page.
     */
    override fun canScrollHorizontally(direction: Int): Boolean = zoom > 1.0

    override fun onDetachedFromWindow() {
        // Cancelled so that no late bitmap is drawn into a detached view; a later invalidatePage
        // starts a new job.
        tileJob?.cancel()
        tileJob = null
        super.onDetachedFromWindow()
    }

    companion object {
        private const val DOUBLE_TAP_ZOOM = 2.5
    }
}
