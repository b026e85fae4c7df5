package se.synenia.media.reader.utils

import se.synenia.media.reader.usermanager.UserManager

object CustomTabUtil {
    /**
     * The HTTP headers of a custom tab's page: the configured ones ("Name: value") and, while the
     * user is signed in, the backend's user token.
     */
    @JvmStatic
    fun createHeaders(userManager: UserManager, extraHttpHeaders: List<String>): Map<String, String> {
        val headers = LinkedHashMap<String, String>()
        // Lines without a colon are dropped. Only the first colon splits, so "X-A: b:c" gives X-A
        // → "b:c". A repeated name keeps its last value.
        extraHttpHeaders.map { it.split(':', limit = 2) }.filter { it.size == 2 }.forEach { (name, value) ->
            headers[name.trim()] = value.trim()
        }
        if (userManager.isLoggedIn()) {
            // Added after the configured headers, so it replaces any configured Authorization
            // header.
            Preferences.getPrenlyToken()?.let { headers["Authorization"] = "Bearer $it" }
        }
        return headers
    }
}
