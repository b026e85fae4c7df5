/*
 * Sends pop-up windows that a page opens on a user gesture to a separate WebView that this client
 * owns. Its InterceptWebViewClient then takes over each URL that window tries to load. Windows
 * opened without a gesture get the default WebChromeClient handling.
 */
package se.synenia.media.reader.web

import android.app.Activity
import android.os.Message
import android.webkit.WebChromeClient
import android.webkit.WebView

internal class InterceptWebChromeClient(private val activity: Activity) : WebChromeClient() {

    private val webViewClient = InterceptWebViewClient()
    /**
     * Created lazily on the first gesture pop-up and reused for every one after it.
     */
    private val interceptWebView: WebView by lazy {
        WebView(activity).apply {
            webViewClient = this@InterceptWebChromeClient.webViewClient
        }
    }

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        if (!isUserGesture) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
        }

        val transport = resultMsg?.obj as? WebView.WebViewTransport

        // Sending the message with this WebView in the transport makes the new window load there;
        // returning true tells WebView that a window was supplied.
        transport?.webView = interceptWebView
        resultMsg?.sendToTarget()

        return true
    }
}
