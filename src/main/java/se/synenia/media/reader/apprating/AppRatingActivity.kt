package se.synenia.media.reader.apprating

import android.app.Activity
import android.app.Application
import io.reactivex.rxjava3.core.Observable

/**
 * Emits a successful result each time an [AppRatingActivity] is resumed and a failure when it is paused.
 */
fun Application.observeAppRatingActivity(): Observable<Result<Activity>> {
    // One provider per subscriber, so every subscription registers its own lifecycle callbacks.
    return Observable.create(RatingActivityProvider(this))
}

/** Marks a screen on which the app may ask the user for a store rating when it comes to the front. */
interface AppRatingActivity
