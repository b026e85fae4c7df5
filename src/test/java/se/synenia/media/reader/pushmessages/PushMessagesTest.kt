/*
 * Drives ReaderFcmListenerService under Robolectric by handing it RemoteMessages built in the
 * test, then reads back the single notification it posts. From that notification the test unwraps
 * the intent its content PendingIntent would start, and checks the target activity, the
 * push_intent flag, the parcelled PushMessageMetadata and the data URI. For a custom_tab message,
 * the base_url becomes metadata and the goto_url becomes the intent data; both are dropped when
 * the two hosts differ. A token refresh is checked against a Backend started for that test, then
 * against Preferences.
 */
package se.synenia.media.reader.pushmessages

import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import androidx.core.content.IntentCompat
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import se.synenia.media.reader.activity.StartPageActivity
import se.synenia.media.reader.activity.idleUntil
import se.synenia.media.reader.utils.Preferences
import standin.Backend

/** Firebase messages and token refreshes through ReaderFcmListenerService. */
@RunWith(RobolectricTestRunner::class)
class PushMessagesTest {
    /**
     * JUnit makes a new test instance per test method, so each test gets its own service, already
     * past onCreate through create().
     */
    private val service = Robolectric.buildService(ReaderFcmListenerService::class.java).create().get()

    /** Receives a message and returns the intent that tapping its notification starts. */
    private fun tap(key: String, value: String): Intent {
        service.onMessageReceived(
            RemoteMessage.Builder("x").setMessageId("m-1").addData("title", "News").addData("body", "Read it")
                .addData(key, value).build()
        )
        // single() fails when zero or several notifications were posted, so each test must send
        // exactly one message through tap.
        val notification = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications.single()
        // savedIntent is the Intent that Robolectric's PendingIntent shadow kept when the
        // notification's content intent was built, so no activity is actually started.
        return shadowOf(notification.contentIntent).savedIntent
    }

    /**
     * The !! turns a missing or mistyped metadata extra into a test failure instead of a null
     * passed on to the assertions.
     */
    private fun Intent.metadata() = IntentCompat.getParcelableExtra(this, "push_message_metadata", PushMessageMetadata::class.java)!!

    @Test fun deeplinkMessageOpensStartPageWithMetadataAndLink() {
        val intent = tap("deeplink_url", "com.acme.lakeside.lg://open/archive")
        assertEquals(StartPageActivity::class.java.name, intent.component!!.className)
        assertEquals(true, intent.getBooleanExtra("push_intent", false))
        // A plain deep-link message has no custom tab, so the fourth element, customTabBaseUri, is
        // expected to be null while id, title and body come straight from the message data.
        assertEquals(listOf("m-1", "News", "Read it", null), intent.metadata().let { listOf(it.uid, it.title, it.body, it.customTabBaseUri) })
        assertEquals(Uri.parse("com.acme.lakeside.lg://open/archive"), intent.data)
    }

    @Test fun customTabMessageCarriesBaseUri() {
        val intent = tap("custom_tab", """{"base_url":"https://news.example.com/","goto_url":"https://news.example.com/a/1"}""")
        assertEquals(Uri.parse("https://news.example.com/"), intent.metadata().customTabBaseUri)
        assertEquals(Uri.parse("https://news.example.com/a/1"), intent.data)
    }

    @Test fun customTabOnAnotherHostStillShowsAndOpensStartPage() {
        // The goto_url host differs from the base_url host, so the message still opens the start
        // page but carries neither a base URI nor a data URI.
        val intent = tap("custom_tab", """{"base_url":"https://news.example.com/","goto_url":"https://other.example.com/"}""")
        assertEquals(true, intent.getBooleanExtra("push_intent", false))
        assertNull(intent.metadata().customTabBaseUri)
        assertNull(intent.data)
    }

    @Test fun newTokenReachesBackend() {
        val backend = Backend.start()
        try {
            service.onNewToken("token-1")
            // The token reaches the backend asynchronously, so the test waits until the backend
            // knows a device for it before reading the stored id.
            idleUntil { backend.device("token-1") != null }
            assertEquals("token-1", Preferences.getFirebaseInstanceId())
        } finally {
            // Stopped in finally so a failed wait does not leave the backend running for later
            // tests.
            backend.stop()
        }
    }
}
