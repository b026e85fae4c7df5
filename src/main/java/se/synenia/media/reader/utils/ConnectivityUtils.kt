/*
 * Checks whether the device can reach the internet, using the ConnectivityManager from the
 * application context.
 */
package se.synenia.media.reader.utils

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import se.synenia.media.reader.activity.SyneniaReaderApplication

object ConnectivityUtils {
    /** Whether the device has a network that reaches the internet. */
    @JvmStatic
    fun isConnectedToInternet(): Boolean {
        val manager = SyneniaReaderApplication.getContext().getSystemService(ConnectivityManager::class.java)
        // A missing service, no active network, or no capabilities for that network all count as
        // offline.
        val capabilities = manager?.getNetworkCapabilities(manager.activeNetwork) ?: return false
        // Checks only the INTERNET capability; the VALIDATED capability is not required.
        return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
