package se.synenia.media.reader.widget.startpage

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

/**
 * A part of the start page: the page creates its view, tells it when to show its content and
 * hands it the page's saved state; the part tidies up when it leaves the page.
 */
abstract class StartPageProgressComponent {
    /** Whether the view goes into the page's scrolling list. */
    abstract fun shouldAddToScrollView(): Boolean

    /**
     * savedInstanceState is the page's bundle, and keyPrefix tells this part's entries apart
     * within it.
     */
    abstract fun create(context: Context?, parent: ViewGroup?, startPageView: StartPageView?, savedInstanceState: Bundle?, keyPrefix: String?): View

    abstract fun hidePlaceholder()

    abstract fun invalidate()

    abstract fun setupContent()

    /**
     * The prefix should match the one create receives, so the part can read its state back.
     */
    abstract fun onSaveInstanceState(outState: Bundle, keyPrefix: String)

    /** The part leaves the start page for good. */
    abstract fun onDestroyEntry()

    /**
     * Only the view goes; onDestroyEntry marks the part leaving the page for good.
     */
    abstract fun onDestroyView()
}

/** The start page that shows the components. */
interface StartPageView
