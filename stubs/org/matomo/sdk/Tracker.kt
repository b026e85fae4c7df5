package org.matomo.sdk

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Stand-in for the Matomo Android SDK's tracker (not served by Maven Central): it keeps events
 * until dispatch() and then sends each as a Matomo HTTP tracking request to the site's address.
 * An opted-out tracker drops events.
 */
class Tracker(private val apiUrl: String, private val siteId: Int, private val appName: String) {
    var isOptOut: Boolean = false

    private val queue = mutableListOf<String>()

    fun trackEvent(category: String, action: String, dimensions: Map<Int, String>, userId: String?, variables: Map<String, String>) {
        if (isOptOut) return
        val query = linkedMapOf("idsite" to "$siteId", "rec" to "1", "url" to "app://$appName", "e_c" to category, "e_a" to action)
        dimensions.forEach { (id, value) -> query["dimension$id"] = value }
        userId?.let { query["uid"] = it }
        variables.entries.forEachIndexed { index, (key, value) -> query["_cvar[$index]"] = "$key=$value" }
        synchronized(queue) { queue += query.entries.joinToString("&") { (k, v) -> "$k=${URLEncoder.encode(v, "UTF-8")}" } }
    }

    /** Sends the kept events; the ones that fail to send are kept for the next dispatch. */
    fun dispatch() {
        val pending = synchronized(queue) { queue.toList().also { queue.clear() } }
        Thread {
            val failed = pending.filterNot { query ->
                runCatching {
                    (URL("$apiUrl?$query").openConnection() as HttpURLConnection).run { responseCode.also { disconnect() } in 200..299 }
                }.getOrDefault(false)
            }
            synchronized(queue) { queue.addAll(0, failed) }
        }.start()
    }
}
