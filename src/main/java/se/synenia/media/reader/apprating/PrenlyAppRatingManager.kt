/*
 * Decides when to ask the user for a store rating, and starts the Google Play in-app review flow
 * on a marked screen. At creation it listens for rating screens being resumed or paused. It runs
 * the eligibility check for each resumed one and shows the dialog on the main thread. Eligibility
 * needs rating enabled in the app config, consent for recurring rating requests, enough time since
 * the last prompt and enough read issues. The last prompt time in AppRatingStorage is shared
 * state: showing the dialog writes it, and every check reads it.
 */
package se.synenia.media.reader.apprating

import android.app.Activity
import android.app.Application
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.core.annotation.Singleton
import java.util.concurrent.atomic.AtomicReference
import se.synenia.domain.consentmanagement.Cmp
import se.synenia.domain.model.AppConfig
import se.synenia.domain.model.IssueInfo
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.database.IssuesDataSource
import timber.log.Timber

/**
 * During init subscribes to [observeAppRatingActivity] and calls [showAppRatingDialog] for a resumed
 * rating activity, as long as [shouldShowAppRatingDialog] allows it and the activity is not destroyed.
 * Otherwise it just empties the Observable.
 */
@Singleton(binds = [AppRatingManager::class], createdAtStart = true)
class PrenlyAppRatingManager(
        application: Application,
        private val appConfigurationManager: AppConfigurationManager,
        private val appRatingStorage: AppRatingStorage
) : AppRatingManager {

    init {
        application.observeAppRatingActivity()
                .flatMap { result ->
                    if (result.isSuccess) {
                                // A resumed screen passes on only if the check allows it and the
                                // screen is not destroyed. onErrorComplete ends just this inner
                                // check on error, so the outer stream of screens keeps going.
                                shouldShowAppRatingDialog()
                                        .flatMap { shouldRate ->
                                            result.getOrNull()
                                                    ?.takeIf { shouldRate && !it.isDestroyed }
                                                    ?.let { Observable.just(it) }
                                                    ?: Observable.empty()
                                        }
                                        .onErrorComplete()
                    } else {
                        // A pause result carries no screen, so nothing is emitted for it.
                        Observable.empty()
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
                // A check that passed on io before the main thread stored the last prompt's time
                // gives no second prompt.
                .filter { enoughTimePassedSinceLastRating() }
                .subscribe(RatingActivityObserver())
    }

    /**
     * Emits a new yes or no each time the rating setting or the consent status changes.
     * distinctUntilChanged stops repeated config emissions with the same setting from starting
     * another consent subscription.
     */
    override fun shouldShowAppRatingDialog(): Observable<Boolean> {
        return appConfigurationManager.observeAppConfiguration
                        .map { AppConfig.RatingSystem.fromRatingType(it.appConfig.appRating).isAllowingRating() }
                        .distinctUntilChanged()
                .flatMap { ratingAllowed ->
                    if (ratingAllowed) {
                        // Each consent status change re-evaluates the checks on the io scheduler.
                        // && stops at the first false, so the issue lookup runs only when consent
                        // and timing both pass.
                        ConsentManagementModuleHolder.subscribeForConsentModuleStatusChanges()
                                .observeOn(Schedulers.io())
                                .map {
                                    ConsentManagementModuleHolder.hasConsentForFeature(Cmp.Feature.RECURRING_RATING_REQUEST)
                                            && enoughTimePassedSinceLastRating()
                                            && hasReadLatestIssues()
                                }
                    } else {
                        // When the config disables rating, a single false is emitted and consent
                        // status is not watched.
                        Observable.just(false)
                    }
                }
    }

    override fun showAppRatingDialog(activity: Activity) {
        // The prompt time is stored before the review is requested, so a failed or dismissed
        // request still restarts the wait.
        userMaybeRatedApp()

        // Prefers the application context; the flow is launched on the given activity once the
        // request task finishes, whatever its outcome.
        val reviewManager = ReviewManagerFactory.create((activity.applicationContext ?: activity))
        (reviewManager.requestReviewFlow())
                .addOnCompleteListener {
                    launchReviewFlow(reviewManager, activity, it)
                }
    }

    private fun hasReadLatestIssues(): Boolean {
        // Passes 7 to the data source and returns true when any returned group holds enough read
        // issues.
        return IssuesDataSource.getLatestIssues(7).map { hasReadLatestIssues(it.value) }.contains(true)
    }

    private fun hasReadLatestIssues(issues: List<IssueInfo>): Boolean {
        return issuesReadInTitle(issues) >= ISSUES_IN_TITLE_TO_SHOW_RATING
    }

    /**
     * Example: with nothing stored the value read is 0, so the difference is the whole current
     * epoch time and the check passes; a prompt 59 days ago fails. Because of Math.abs, a stored
     * time later than the clock also counts by its distance.
     */
    private fun enoughTimePassedSinceLastRating() =
            Math.abs(
                    System.currentTimeMillis() - appRatingStorage.lastTimeRateAppShowed()
            ) >= FREQUENCY_SHOW_RATING_DIALOG_MILLIS

    private fun issuesReadInTitle(issues: List<IssueInfo>) = issues.filter { it.isRead }.size

    private fun updateLastTimeShowRating() {
        appRatingStorage.setLastTimeRateAppShowed(System.currentTimeMillis())
    }

    override fun userMaybeRatedApp() {
        updateLastTimeShowRating()
    }

    /**
     * Also serves as the subscription's Disposable: the AtomicReference holds the upstream
     * disposable from onSubscribe, and dispose cancels it, which in turn unregisters the lifecycle
     * callbacks upstream.
     */
    inner class RatingActivityObserver :
            AtomicReference<Disposable>(), Disposable, Observer<Activity> {
        override fun onNext(appRatingActivity: Activity) {
            showAppRatingDialog(appRatingActivity)
        }

        override fun onSubscribe(d: Disposable) {
            DisposableHelper.set(this, d)
        }

        override fun dispose() {
            DisposableHelper.dispose(this)
        }

        override fun isDisposed(): Boolean {
            return DisposableHelper.isDisposed(get())
        }

        /**
         * After completion or an error the stream is over, and no more prompts are offered for the
         * life of the manager.
         */
        override fun onComplete() {
            Timber.d("Rating activities no longer observed")
        }

        override fun onError(e: Throwable) {
            Timber.e(e, "Observing rating activities failed")
        }
    }

    companion object {

        // 60 days
        private const val FREQUENCY_SHOW_RATING_DIALOG_MILLIS = 5184000000L
        /**
         * A group needs at least 4 read issues: 3 read fails and 4 passes.
         */
        private const val ISSUES_IN_TITLE_TO_SHOW_RATING = 4

        private fun launchReviewFlow(
                manager: ReviewManager,
                activity: Activity,
                it: Task<ReviewInfo>
        ) {
            // Only a successful request with a non-null ReviewInfo launches the flow. A failed
            // request is logged as a warning and shows nothing.
            if (it.isSuccessful) {
                val reviewInfo = it.result ?: return

                manager.launchReviewFlow(activity, reviewInfo)
                        ?.addOnCompleteListener(::logReviewFlowComplete)
            } else {
                Timber.w(it.exception, "Review request failed")
            }
        }

        private fun logReviewFlowComplete(it: Task<Void>) {
            Timber.d("Review flow complete")
        }
    }
}
