/*
 * Opens http(s) URIs in a Custom Tab and chooses which installed package should handle them.
 * getCustomTabsSupport queries enabled browsable activities and picks a package that also has a
 * Custom Tabs service, preferring four fixed package names in order. showCustomTabsInternal builds
 * the intent from a configurator lambda, pins it to that package, adds headers and the new-task
 * flag when needed, then launches it. showCustomTabsWithWarmup first tries to bind the service
 * through CustomTabsConnectionCallback and calls its launchIntent itself when binding is not
 * possible. Configurators combine with the plus operator and are applied left to right to one
 * builder.
 */
package se.synenia.media.reader.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Browser
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsService
import androidx.browser.customtabs.CustomTabsSession
import se.synenia.media.reader.base.generic.extension.toBundle
import se.synenia.media.reader.utils.Preferences
import timber.log.Timber

private const val STABLE_PACKAGE = "com.android.chrome"
private const val BETA_PACKAGE = "com.chrome.beta"
private const val DEV_PACKAGE = "com.chrome.dev"
private const val LOCAL_PACKAGE = "com.google.android.apps.chrome"

/**
 * ORing with 0xFF000000 forces full alpha, so a stored color 0x336699 becomes 0xFF336699; the same
 * params serve as both the default and the light scheme.
 */
val CONFIGURATOR_DEFAULT: (CustomTabsIntent.Builder) -> Unit = {
    val colorSchemeParams = CustomTabColorSchemeParams.Builder()
        .setToolbarColor(0xFF000000.toInt() or Preferences.getTopbarColor())
        .build()
    it.setDefaultColorSchemeParams(colorSchemeParams)
    it.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_LIGHT, colorSchemeParams)
    it.setUrlBarHidingEnabled(true)
    it.setShowTitle(true)
}

/**
 * The left configurator runs before the right one on the same builder, so the right one wins on
 * conflicting settings; combining a lambda with itself returns it unchanged, so its body runs once
 * rather than twice.
 */
infix operator fun ((CustomTabsIntent.Builder) -> Unit).plus(second: (CustomTabsIntent.Builder) -> Unit): (CustomTabsIntent.Builder) -> Unit {
    if (this === second) {
        return this
    }
    return {
        this(it)
        second(it)
    }
}

@JvmOverloads
fun Context.showCustomTabs(
    uri: Uri,
    configurator: (CustomTabsIntent.Builder) -> Unit = CONFIGURATOR_DEFAULT
) {
    showCustomTabsInternal(this, uri, configurator = configurator)
}

internal fun showCustomTabsInternal(
    context: Context,
    uri: Uri,
    requestHeaders: Map<String, String>? = null,
    session: CustomTabsSession? = null,
    support: CustomTabsSupport? = null,
    configurator: (CustomTabsIntent.Builder) -> Unit = CONFIGURATOR_DEFAULT
) {
    // Only schemes starting with "http", ignoring case, get through; a null or other scheme is
    // logged and nothing is shown.
    if (uri.scheme?.startsWith("http", ignoreCase = true) != true) {
        Timber.w(uri.toString())
        return
    }

    val customTabsBuilder = CustomTabsIntent.Builder(session)
    // The configurator must run before build(), or its settings would be missing from the intent.
    configurator(customTabsBuilder)

    val customTabsIntent = customTabsBuilder.build()
    val intent = customTabsIntent.intent

    // A support result passed in skips a fresh package-manager query.
    val supporting = support ?: context.getCustomTabsSupport()

    // A Custom Tabs provider is preferred over the first browser; when both are null the intent
    // stays unpinned and the system picks a handler.
    val packageName = supporting.supportingPackage ?: supporting.browserPackage
    if (packageName != null) {
        intent.setPackage(packageName)
    }

    if (requestHeaders != null) {
        intent.putExtra(Browser.EXTRA_HEADERS, requestHeaders.toBundle())
    }

    // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
    if (context !is Activity) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }

    customTabsIntent.launchUrl(context, uri)
}

@JvmOverloads
fun Context.showCustomTabsWithWarmup(
    uri: Uri,
    requestHeaders: Map<String, String>? = null,
    configurator: (CustomTabsIntent.Builder) -> Unit = CONFIGURATOR_DEFAULT,
) {
    val customTabsSupport = getCustomTabsSupport()
    val connection = CustomTabsConnectionCallback(this, uri, customTabsSupport, requestHeaders, configurator)

    // Stays false when there is no provider or bindCustomTabsService returns false, and then the
    // URL is launched without warm-up.
    var connectionSupported = false
    val supportingPackage = customTabsSupport.supportingPackage

    if (supportingPackage != null) {
        connectionSupported = CustomTabsClient.bindCustomTabsService(
            this,
            supportingPackage,
            connection
        )
    }

    if (!connectionSupported) {
        // Handle the case where Chrome Custom Tabs are not supported
        connection.launchIntent()
    }
}

/**
 * True when packageName has a service that resolves for the Custom Tabs connection action.
 */
private fun checkCustomTabsSupport(pm: PackageManager, packageName: String, flags: Int): Boolean {
    val serviceIntent = Intent(CustomTabsService.ACTION_CUSTOM_TABS_CONNECTION).setPackage(packageName)
    val resolvedService = pm.resolveService(serviceIntent, flags)

    return resolvedService != null
}

fun Context.getCustomTabsSupport(): CustomTabsSupport {
    val httpString = "https"
    val activityIntent =
        Intent(Intent.ACTION_VIEW, Uri.fromParts(httpString, "", null))
            .addCategory(Intent.CATEGORY_BROWSABLE)

    // Disabled browser components are returned and filtered by isEnabled below instead of being
    // dropped by the query.
    val searchFlags = PackageManager.MATCH_DISABLED_COMPONENTS

    val activities = packageManager.queryIntentActivities(activityIntent, searchFlags)

    // Entries without activity info and disabled activities are dropped; query order is kept, so
    // the first remaining package becomes browserPackage.
    val browserActivities = activities
        .map { it.activityInfo }
        .filterNotNull()
        .filter { it.isEnabled }
    val activityPackages = browserActivities.mapNotNull { it.packageName }

    if (activityPackages.isEmpty()) {
        Timber.w("No browser found")
        return CustomTabsSupport(null, null)
    }

    val browserPackage = activityPackages[0]

    // For example, with activities [a, b] and only b having a service, the result is (b, a); with
    // no services it is (null, a).
    val servicePackages = activityPackages.filter {
        checkCustomTabsSupport(packageManager, it, searchFlags)
    }

    // Prefer the Chrome channels, otherwise take the first package with a Custom Tabs service.
    return when {
        servicePackages.isEmpty() -> {
            CustomTabsSupport(null, browserPackage)
        }

        servicePackages.contains(STABLE_PACKAGE) -> {
            CustomTabsSupport(STABLE_PACKAGE, browserPackage)
        }

        servicePackages.contains(BETA_PACKAGE) -> {
            CustomTabsSupport(BETA_PACKAGE, browserPackage)
        }

        servicePackages.contains(DEV_PACKAGE) -> {
            CustomTabsSupport(DEV_PACKAGE, browserPackage)
        }

        servicePackages.contains(LOCAL_PACKAGE) -> {
            CustomTabsSupport(LOCAL_PACKAGE, browserPackage)
        }

        else -> {
            // Reached only when none of the four fixed packages has a service, so the first
            // serving package in query order is used.
            CustomTabsSupport(servicePackages[0], browserPackage)
        }
    }
}
