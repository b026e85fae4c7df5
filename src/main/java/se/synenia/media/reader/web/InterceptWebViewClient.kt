/*
 * Hands each navigation a WebView attempts to openAppOrBrowser instead of loading it in place.
 * Both shouldOverrideUrlLoading overloads feed interceptLoad, which subclasses can override; only
 * the newer overload passes request headers.
 */
package se.synenia.media.reader.web

import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

internal open class InterceptWebViewClient: WebViewClient() {

    override fun shouldOverrideUrlLoading(
        view: WebView, request: WebResourceRequest?
    ): Boolean {
        return interceptLoad(view, request?.url, request?.requestHeaders)
    }

    @Suppress("DEPRECATION")
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        return interceptLoad(view, url?.let { Uri.parse(it) })
    }

    open fun interceptLoad(
        view: WebView,
        uri: Uri?,
        headers: Map<String, String>? = null
    ): Boolean {
        // A null URI returns false so WebView loads it itself; otherwise returning true cancels
        // the WebView's own load.
        val link = uri ?: return false
        val context = view.context

        openAppOrBrowser(context, link, headers)

        return true
    }
}
