/*
 * Holds the views of layout fragment_web. bind finds the web view, top bar, title label and
 * progress bar by id inside the given root. The root itself stays private and is reached through
 * getRoot.
 */
package se.synenia.media.reader.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import se.synenia.media.reader.R

/** The views of layout fragment_web. */
class FragmentWebBinding private constructor(
    private val root: View,
    val webView: WebView,
    val topBar: Toolbar,
    val titleLabel: TextView,
    val progressBar: ProgressBar,
) {
    fun getRoot(): View = root

    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentWebBinding(
            view,
            view.findViewById(R.id.webView),
            view.findViewById(R.id.topBar),
            view.findViewById(R.id.titleLabel),
            view.findViewById(R.id.progressBar),
        )

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.fragment_web, parent, attachToParent))
    }
}
