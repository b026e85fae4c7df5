package se.synenia.media.reader.apprating

import android.app.Activity
import io.reactivex.rxjava3.core.Observable

/**
 * Decides when to ask for an app rating and shows the system review prompt.
 */
interface AppRatingManager {
    fun shouldShowAppRatingDialog(): Observable<Boolean>
    fun showAppRatingDialog(activity: Activity)

    /** Call when the user may have rated the app. */
    fun userMaybeRatedApp()
}
