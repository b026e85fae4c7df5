/*
 * Checks Analytics end to end against a Backend that records each tracking request as a map of its
 * keys. Consents are saved through PrenlyConsentStorage for the PrenlyCmp taken from a fresh app
 * configuration, and they decide which events are sent and whether a user id goes with them.
 * appStops calls the app's process-lifecycle observer, which sends the queued events, and received
 * waits for them. The last test starts Firebase through the manifest's init provider, then checks
 * that a reporter error caused by corrupt stored data is written as a Crashlytics event file and
 * not thrown.
 */
package se.synenia.media.reader.reporting

import androidx.lifecycle.ProcessLifecycleOwner
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.provider.FirebaseInitProvider
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import se.synenia.domain.consentmanagement.PrenlyCmp
import se.synenia.domain.model.AppConfigResult
import se.synenia.media.reader.activity.idleUntil
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager
import se.synenia.media.reader.consentmanagement.PrenlyConsentStorage
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.utils.RepositoryFactory
import standin.Backend

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val backend = Backend.start()
    private val consents = PrenlyConsentStorage.instance(ApplicationProvider.getApplicationContext())
    /**
     * The cast fails the test at construction unless the configuration request succeeds and its
     * cmp is a PrenlyCmp.
     */
    private val cmp = (AppConfigurationManager.getInstance().requestAppConfiguration(true).blockingFirst() as AppConfigResult.Success).appConfig.cmp as PrenlyCmp

    @After fun tearDown() {
        // Cleared first so the next test starts with no consent stored for this cmp.
        consents.clearConsentData()
        backend.stop()
        RepositoryFactory.obtainRepo().clearContextTokenData()
    }

    /** The app goes to the background: the observer the app registers on the process lifecycle hears it stop. */
    private fun appStops() = Analytics.AppLifecycleObserver.onStop(ProcessLifecycleOwner.get())

    private fun received(count: Int): List<Map<String, String>> {
        // Returns once at least count requests arrived, so an extra request shows up as a length
        // mismatch in the assertions that follow.
        idleUntil { backend.trackingRequests.size >= count }
        return backend.trackingRequests
    }

    @Test fun eventsReachTheTrackingEndpointWithNameAndKeysOnlyAfterConsent() {
        // The external URL open happens while everything is rejected, so it must never reach the
        // endpoint; only the two later events may.
        consents.saveAllRejected(cmp).blockingAwait()
        Analytics.sendExternalUrlOpen("https://refused.example/")
        consents.saveAllAccepted(cmp).blockingAwait()
        Analytics.sendAppOpen(true)
        Analytics.sendBannerClick("top", "https://banner.example/")
        appStops()

        val requests = received(2)
        // Request order follows send order, and the refused event is absent.
        assertEquals(listOf("prenly_app_open", "banner_click"), requests.map { it["e_a"] })
        assertEquals(listOf("1", "top", "https://banner.example/"), listOf(requests[0]["dimension15"], requests[1]["dimension24"], requests[1]["dimension14"]))
        assertEquals(setOf("1"), requests.map { it["idsite"] }.toSet())
    }

    @Test fun theUserIsTrackedOnlyWithUserTrackingConsent() {
        RepositoryFactory.obtainRepo().run {
            authenticate("reader@example.com", "secret", false)
            blockingRequestUserInfo()
        }
        // Only the analytical purpose is approved, which allows tracking but not user tracking.
        consents.saveConsents(cmp, cmp.config.texts.purposes.onEach { it.approved = it.id == "analytical" }).blockingAwait()
        Analytics.sendTitlesOverviewOpen()
        consents.saveAllAccepted(cmp).blockingAwait()
        Analytics.sendTitlesOverviewOpen()
        appStops()

        // The first event, sent with analytical consent only, has no uid, while the second, sent
        // after full acceptance, carries the logged-in user's id.
        assertEquals(listOf(null, "u-1001"), received(2).map { it["uid"] })
    }

    @Test fun aReporterFailureIsRecordedInCrashlyticsNotThrown() {
        // What the device does as the app starts: the provider the manifest declares starts Firebase.
        Robolectric.setupContentProvider(FirebaseInitProvider::class.java, "se.synenia.media.reader.firebaseinitprovider")
        consents.saveAllAccepted(cmp).blockingAwait()
        // Invalid JSON under global_event_data makes the reporter fail to parse when the next
        // event is sent.
        Preferences.getPreferences().edit().putString("global_event_data", "{not json").commit()

        Analytics.sendTitlesOverviewOpen()

        val crashlytics = File(FirebaseApp.getInstance().applicationContext.filesDir, ".crashlytics.v3")
        // Searches the Crashlytics folder until an event file mentions JsonParser, which shows the
        // error was recorded and the send call returned normally.
        idleUntil { crashlytics.walk().any { it.name.startsWith("event") && "JsonParser" in it.readText() } }
    }
}
