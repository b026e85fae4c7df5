/*
 * Holds the web view of layout fragment_interstitial. inflate creates the layout without a parent,
 * and bind finds the web view by id inside the given root, which becomes the binding's root.
 */
package se.synenia.media.reader.databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import se.synenia.media.reader.R

/** The views of layout fragment_interstitial. */
class FragmentInterstitialBinding private constructor(
    val root: View,
    val webViewInterstitial: WebView,
) {
    companion object {
        @JvmStatic
        fun bind(view: View) = FragmentInterstitialBinding(view, view.findViewById(R.id.web_view_interstitial))

        @JvmStatic
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.fragment_interstitial, null, false))
    }
}
