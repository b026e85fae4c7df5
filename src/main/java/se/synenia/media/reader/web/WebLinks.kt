package se.synenia.media.reader.web

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebView
import kotlin.concurrent.thread
import timber.log.Timber

/** Opens the link in the app that handles it, other than a browser, or else in a custom tab. */
fun openAppOrBrowser(context: Context, uri: Uri, headers: Map<String, String>?) {
    // A link some app other than a browser takes never reaches the custom tab.
    if (!context.openNonBrowserApp(uri)) {
        context.showCustomTabsWithWarmup(uri, headers)
    }
}

/**
 * Starts the activity of an `intent:` link. When no app takes it, the link's fallback URL is loaded
 * in this WebView. Returns false for every other kind of link.
 */
fun WebView.handleIntentUri(uri: Uri): Boolean {
    if (uri.scheme != "intent") return false
    val intent = runCatching { Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME) }.getOrElse {
        Timber.w(it, "Bad intent link")
        // A link that does not parse still counts as handled, and nothing is started or loaded.
        return true
    }
    // Clearing the component and selector and requiring BROWSABLE means only activities that
    // accept links from a browser can start.
    intent.addCategory(Intent.CATEGORY_BROWSABLE).setComponent(null).setSelector(null)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // With no fallback URL nothing loads, and the link still counts as handled.
        intent.getStringExtra("browser_fallback_url")?.let { loadUrl(it) }
    }
    return true
}

/**
 * Opens the link in an installed app that handles it and is not a browser (a mail, phone or store
 * app, or an app that owns the link's site). Returns false when only browsers take it.
 */
fun Context.openNonBrowserApp(uri: Uri): Boolean {
    val browsable = Intent.CATEGORY_BROWSABLE
    // Browsers are whatever handles a bare https link, so an app that handles this link's site is
    // not counted among them.
    val browsers = packageManager.queryIntentActivities(
        Intent(Intent.ACTION_VIEW, Uri.fromParts("https", "", null)).addCategory(browsable), 0
    ).map { it.activityInfo.packageName }.toSet()
    val intent = Intent(Intent.ACTION_VIEW, uri).addCategory(browsable)
    val app = packageManager.queryIntentActivities(intent, 0)
        .map { it.activityInfo.packageName }
        .firstOrNull { it !in browsers } ?: return false
    intent.setPackage(app)
    // Starting an activity from a context that is not an Activity requires a new task.
    if (this !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    startActivity(intent)
    return true
}

/** Writes the cookies to storage on a background thread. */
fun CookieManager.flushAsync() {
    // Each call starts a new thread, so flush's storage work stays off the caller's thread.
    thread(name = "CookieFlush") { flush() }
}
