package se.synenia.media.reader.web

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession

/**
 * Once the browser's Custom Tabs service is bound, warms the browser up and opens the link in a tab
 * of a new session; [launchIntent] opens it straight away when there is no service.
 */
class CustomTabsConnectionCallback(
    private val context: Context,
    private val uri: Uri,
    private val support: CustomTabsSupport,
    private val requestHeaders: Map<String, String>?,
    private val configurator: (CustomTabsIntent.Builder) -> Unit,
) : CustomTabsServiceConnection() {

    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        client.warmup(0)
        val session = client.newSession(null)
        // A null session still opens the tab, only without one.
        session?.mayLaunchUrl(uri, null, null)
        launchIntent(session)
        // Unbinds once the tab is launched, so each callback serves one link.
        context.unbindService(this)
    }

    /**
     * Nothing to do, as the binding is given up right after launch.
     */
    override fun onServiceDisconnected(name: ComponentName?) {}

    fun launchIntent(session: CustomTabsSession? = null) {
        showCustomTabsInternal(context, uri, requestHeaders, session, support, configurator)
    }
}
