package se.synenia.media.reader.replica.screens.state

import android.app.Activity
import android.content.res.Configuration

/** How the reader lays out an issue: a spread (two pages) per item in landscape, a page per item in portrait. */
enum class ReplicaScreenMode { Spread, Page }

/**
 * Any orientation other than landscape, including undefined, gives Page.
 */
fun getReplicaScreenMode(activity: Activity): ReplicaScreenMode =
    if (activity.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) ReplicaScreenMode.Spread
    else ReplicaScreenMode.Page
