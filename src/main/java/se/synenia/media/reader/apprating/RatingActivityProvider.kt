/*
 * Turns activity lifecycle callbacks into an Rx stream for screens marked AppRatingActivity:
 * resuming one emits a success holding it, and pausing one emits a failure. Subscribing stores the
 * emitter and registers the callbacks, while cancelling clears the emitter and unregisters them.
 * The single emitter field means one subscriber per provider.
 */
package se.synenia.media.reader.apprating

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.os.Bundle
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.functions.Cancellable

class RatingActivityProvider(private val application: Application) :
    ObservableOnSubscribe<Result<Activity>>, Cancellable, Application.ActivityLifecycleCallbacks {

    private var emitter: ObservableEmitter<Result<Activity>>? = null

    override fun subscribe(emitter: ObservableEmitter<Result<Activity>>) {
        // The cancellable is set before registering, so disposal removes the callbacks again.
        emitter.setCancellable(this)
        this.emitter = emitter
        application.registerActivityLifecycleCallbacks(this)
    }

    override fun cancel() {
        // With the emitter cleared, any callback that still arrives does nothing.
        emitter = null
        application.unregisterActivityLifecycleCallbacks(this)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    /**
     * Activities not marked AppRatingActivity are ignored here and on pause.
     */
    override fun onActivityResumed(activity: Activity) {
        if (activity is AppRatingActivity) {
            emitter?.onNext(Result.success(activity))
        }
    }

    /**
     * A pause sends a failure rather than nothing, so the consumer sees that the screen is gone.
     */
    override fun onActivityPaused(activity: Activity) {
        if (activity is AppRatingActivity) {
            // Signal that the rating activity is no longer available
            emitter?.onNext(
                Result.failure(ActivityNotFoundException("AppRating Activity paused"))
            )
        }
    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }
}
