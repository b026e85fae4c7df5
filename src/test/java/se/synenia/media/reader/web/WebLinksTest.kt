/*
 * Tests how InterceptWebChromeClient handles popup windows: onCreateWindow hands a new WebView
 * back through a WebViewTransport, and a tapped link inside it goes to the popup's WebViewClient,
 * which passes it to another app. install registers a package with a browsable VIEW filter for one
 * scheme, optionally with a custom tabs service. Each test then reads the next started activity to
 * see which package got the link and with what extras.
 */
package se.synenia.media.reader.web

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Browser
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.browser.customtabs.CustomTabsService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebLinksTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun install(pkg: String, scheme: String, customTabs: Boolean = false) {
        val pm = shadowOf(activity.packageManager)
        val component = ComponentName(pkg, "$pkg.Main")
        pm.addActivityIfNotPresent(component)
        pm.addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme(scheme)
        })
        // A service with the ACTION_CUSTOM_TABS_CONNECTION filter is what marks the package as
        // offering custom tabs.
        if (customTabs) {
            val service = ComponentName(pkg, "$pkg.CustomTabs")
            pm.addServiceIfNotPresent(service)
            pm.addIntentFilterForService(service, IntentFilter(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION))
        }
    }

    /** A link clicked in a popup window that the page opens on a user's tap. */
    private fun clickInPopup(url: String, headers: Map<String, String> = emptyMap()): Boolean {
        val page = WebView(activity)
        val transport = page.WebViewTransport()
        // Arguments as the engine would pass them: not a dialog, a user gesture, and a message on
        // the main looper carrying the transport.
        val created = InterceptWebChromeClient(activity)
            .onCreateWindow(page, false, true, Message.obtain(Handler(Looper.getMainLooper()), 0, transport))
        assertTrue(created)
        // onCreateWindow has put the popup into the transport.
        val popup = transport.webView
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = headers
        }
        // true means the app took the link instead of loading it in the popup.
        return shadowOf(popup).webViewClient.shouldOverrideUrlLoading(popup, request)
    }

    @Test fun popupLinksOpenInACustomTabOfThePreferredBrowserWithTheirHeaders() {
        install("org.other.browser", "https", customTabs = true)
        install("com.android.chrome", "https", customTabs = true)
        // Binding to a custom tabs service fails, so the browser choice cannot depend on a live
        // connection.
        shadowOf(activity.application).declareActionUnbindable(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION)

        assertTrue(clickInPopup("https://ads.example/offer", mapOf("X-Ad" to "1")))

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://ads.example/offer", intent.dataString)
        // The package installed second is chosen even though the first also offers custom tabs, so
        // the choice follows a preferred package, not install order.
        assertEquals("com.android.chrome", intent.`package`)
        // The request's headers travel as the Browser.EXTRA_HEADERS bundle.
        assertEquals("1", intent.getBundleExtra(Browser.EXTRA_HEADERS)!!.getString("X-Ad"))
    }

    @Test fun popupLinksThatAnAppHandlesOpenInThatApp() {
        install("org.other.browser", "https")
        install("com.example.mail", "mailto")

        // Only the mail package handles mailto, so the link goes straight to it.
        assertTrue(clickInPopup("mailto:ads@example.com"))

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.example.mail", intent.`package`)
        assertEquals("mailto:ads@example.com", intent.dataString)
    }
}
