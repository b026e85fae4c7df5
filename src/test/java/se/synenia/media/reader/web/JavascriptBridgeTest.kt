/*
 * Drives the web tab's JavascriptBridge under Robolectric the way a page and the WebView engine
 * would, against a Backend started for each test. Page messages go straight into the bridge's
 * BridgeListener, and whatever the bridge posts back is caught as parsed JSON by the
 * PostingWebView shadow. post sends raw text, send adds a type and a request id, answer waits for
 * the reply with that id, and event waits for a message that carries no request id. openWebTab
 * sets controller, webView and bridge, so it must run before any helper and before tearDown.
 */
package se.synenia.media.reader.web

import android.content.Intent
import android.net.Uri
import android.webkit.WebMessage
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.Files
import java.util.Base64
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.StartPageActivity
import se.synenia.media.reader.activity.idleUntil
import se.synenia.media.reader.audio.AudioTestService
import se.synenia.media.reader.audio.playerState
import se.synenia.media.reader.consentmanagement.PrenlyConsentStorage
import se.synenia.media.reader.dialog.SubscriptionModalDialog
import se.synenia.media.reader.fragment.WebFragment
import se.synenia.media.reader.screens.login.OAuthActivity
import se.synenia.media.reader.screens.startpage.model.TabPage
import se.synenia.media.reader.utils.RepositoryFactory
import standin.Backend
import unnamed.PlaybackState

/** The WebView engine's side of postWebMessage: the messages that the page would receive. */
@Implements(WebView::class)
class PostingWebView : ShadowWebView() {
    /**
     * Only grows, in posting order, so replies are found by their requestId and older events are
     * skipped by index.
     */
    val posted = mutableListOf<JsonObject>()

    /**
     * Records the bridge's outgoing messages instead of delivering them to a page; the target
     * origin is ignored.
     */
    @Implementation
    protected fun postWebMessage(message: WebMessage, targetOrigin: Uri) {
        posted += JsonParser.parseString(message.data).asJsonObject
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PostingWebView::class])
class JavascriptBridgeTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own Backend, which tearDown
     * stops.
     */
    private val backend = Backend.start()
    /**
     * Used as the page's origin for the bridge and as the base of the audio URL, so the test audio
     * is served by this backend.
     */
    private val origin = backend.url.removeSuffix("/api/")
    private lateinit var controller: ActivityController<StartPageActivity>
    private lateinit var webView: WebView
    private lateinit var bridge: JavascriptBridge
    private val page get() = Shadow.extract<PostingWebView>(webView).posted

    @After fun tearDown() {
        controller.pause().stop().destroy()
        backend.stop()
        // The repository outlives the test, so its context-token data is dropped before the next
        // test's backend starts.
        RepositoryFactory.obtainRepo().clearContextTokenData()
    }

    private fun openWebTab() {
        controller = Robolectric.buildActivity(StartPageActivity::class.java,
            Intent().putExtra("arg_open_tab", TabPage.TabPageType.CUSTOM)).setup()
        val fragments = controller.get().supportFragmentManager
        // Fragments resume asynchronously, so the looper is idled until a resumed WebFragment
        // exists.
        idleUntil { fragments.fragments.any { it is WebFragment && it.isResumed } }
        val fragment = fragments.fragments.filterIsInstance<WebFragment>().single()
        webView = fragment.requireView().findViewById(R.id.webView)
        // Read by reflection, so renaming WebFragment's "javascriptBridge" field breaks every test
        // here.
        bridge = WebFragment::class.java.getDeclaredField("javascriptBridge").apply { isAccessible = true }.get(fragment) as JavascriptBridge
    }

    /** The page's message, as the engine hands it to the bridge. */
    private fun post(message: String) {
        // Replies through this proxy are dropped; the tests read every answer from page instead.
        val noReply = object : JavaScriptReplyProxy() {
            override fun postMessage(message: String) {}
            override fun postMessage(arrayBuffer: ByteArray) {}
        }
        bridge.BridgeListener().onPostMessage(webView, WebMessageCompat(message), Uri.parse(origin), true, noReply)
    }

    /** The page's request, as the engine hands it to the bridge; its id. */
    private fun send(type: String, data: String = "{}"): String {
        // E.g. "r0" on a fresh page, "r3" once three messages have been posted.
        val id = "r${page.size}"
        post("""{"type":"$type","requestId":"$id","data":$data}""")
        return id
    }

    /** The bridge's answer to the request [id] of [type]. */
    private fun answer(id: String, type: String): JsonObject {
        // single() also fails if two replies share the id, and the reply's type must echo the
        // request's type.
        idleUntil { page.any { it["requestId"]?.asString == id } }
        return page.single { it["requestId"]?.asString == id }.also { assertEquals(type, it["type"].asString) }
    }

    private fun request(type: String, data: String = "{}"): JsonObject = answer(send(type, data), type)

    /**
     * E.g. from = 5 ignores the first five messages, so an older event cannot satisfy a later
     * wait; replies carrying a requestId never match.
     */
    private fun event(type: String, from: Int = 0, matches: (JsonObject) -> Boolean = { true }): JsonObject {
        val found = { page.drop(from).lastOrNull { it["type"].asString == type && !it.has("requestId") && matches(it) } }
        idleUntil { found() != null }
        // The list only grows, so the match seen by idleUntil is still there, though a newer match
        // may be returned.
        return found()!!
    }

    @Test fun bridgeAnswersUserJwtConsentAndAlertRequests() {
        val storage = PrenlyConsentStorage.instance(ApplicationProvider.getApplicationContext())
        // Cleared before the tab opens so that accepting the dialog is what turns every consent
        // on.
        storage.clearConsentData()
        openWebTab()
        // A JWT has three dot-separated parts.
        assertEquals(3, request("prenly_get_user_jwt")["data"].asJsonObject["jwt"].asString.split('.').size)

        // Answered with neither data nor error; the dialog itself is the effect.
        assertTrue(request("prenly_show_user_consent_dialog").let { !it.has("error") && !it.has("data") })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val change = event("prenly_on_user_consent_change") { it["data"]?.isJsonObject == true }["data"].asJsonObject
        assertEquals("prenly", change["module_type"].asString)
        assertTrue(storage.readConsents().values.all { it })
        val consent = request("prenly_get_user_consent")["data"].asJsonObject["prenly_purposes"].asJsonObject
        assertTrue(consent["functional"].asBoolean && consent["analytical"].asBoolean && consent["marketing"].asBoolean)

        assertTrue(request("prenly_show_no_access_alert").let { !it.has("error") && !it.has("data") })
        // A repeated no-access request must not stack a second SubscriptionModalDialog.
        request("prenly_show_no_access_alert")
        assertEquals(1, controller.get().supportFragmentManager.fragments.count { it is SubscriptionModalDialog })

        // With nothing playing, id "7" reads back as "n/a" and "paused"; an empty id yields an
        // error coded with the exception's class name.
        val status = request("prenly_get_audio_status", """{"id":"7"}""")["data"].asJsonObject
        assertEquals("n/a", status["id"].asString)
        assertEquals("paused", status["status"].asString)
        assertEquals("IllegalArgumentException", request("prenly_get_audio_status", """{"id":""}""")["error"].asJsonObject["code"].asString)
    }

    @Test fun messagesThatAreNoRequestAreIgnored() {
        openWebTab()
        val uncaught = mutableListOf<Throwable>()
        // The previous handler is restored in finally, so collecting uncaught exceptions here
        // stays out of other tests.
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            post("not a request")
            post("null")
            // A real request after text that is not JSON and after the literal null shows the
            // bridge still answers.
            assertEquals("paused", request("prenly_get_audio_status", """{"id":"7"}""")["data"].asJsonObject["status"].asString)
            assertEquals(emptyList<Throwable>(), uncaught)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test fun withoutASignInModuleLogInAndOutAreDisabledFeatures() {
        backend.stop() // in its place, the same backend with no sign-in module in the app configuration
        // A temporary copy is edited, so the original data directory stays untouched.
        val data = Files.createTempDirectory("backend").toFile().also { File("stubs/standin/data").copyRecursively(it, true) }
        // Rewrites only the quoted "oauth2_authorization_code" value, so the app configuration
        // names no such sign-in module.
        File(data, "appconfig.json").run { writeText(readText().replace("\"oauth2_authorization_code\"", "\"no_auth_module\"")) }
        val plain = Backend.start(dataDir = data)
        try {
            openWebTab()
            assertEquals("feature_disabled", request("prenly_login")["error"].asJsonObject["code"].asString)
        } finally {
            plain.stop()
        }
    }

    @Test fun bridgeTellsThePageOfLoginAndLogoutAndAnswersTheirRequests() {
        openWebTab()
        // The page's log-in opens the sign-in page, which sends the user back to the app with a code.
        val login = send("prenly_login")
        // Logging in starts OAuthActivity for a result; the test waits for that start, then
        // consumes it.
        idleUntil { shadowOf(controller.get()).peekNextStartedActivityForResult() != null }
        val signIn = shadowOf(controller.get()).nextStartedActivityForResult.intent
        assertEquals(OAuthActivity::class.java.name, signIn.component!!.className)
        // With redirects off, the sign-in page's Location header is the return URL with a code,
        // which is fed back as a VIEW intent as a browser would.
        val signInPage = URL(signIn.data.toString()).openConnection() as HttpURLConnection
        signInPage.instanceFollowRedirects = false
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(signInPage.getHeaderField("Location"))))
        val jwt = event("prenly_on_user_login")["data"].asJsonObject["jwt"].asString
        // The payload, the second part, is base64url-decoded and must carry a "sub" claim.
        assertTrue(String(Base64.getUrlDecoder().decode(jwt.split('.')[1])).contains("\"sub\""))
        assertTrue(answer(login, "prenly_login")["data"].asJsonObject["jwt"].asString.isNotEmpty())

        // Messages before this index cannot satisfy the logout wait.
        val loggedIn = page.size
        assertTrue(request("prenly_logout")["data"].isJsonObject)
        event("prenly_on_user_logout", loggedIn)
    }

    @Test fun bridgePlaysAndPausesThePagesAudioAndTellsItOfThePlayer() {
        val service = AudioTestService().also { it.start() }
        openWebTab()
        val audio = """{"id":"42","audio_url":"${origin}/web/42.mp3","image_url":null,"title":"Read aloud","description":"The page","duration":60}"""
        assertFalse(request("prenly_play_pause_audio", audio).has("error"))
        // Status events carry the id as the page sent it.
        val playing = event("prenly_on_audio_status_change") { it["data"].asJsonObject["status"].asString == "playing" }["data"].asJsonObject
        assertEquals("42", playing["id"].asString)
        assertEquals("playing", request("prenly_get_audio_status", """{"id":"42"}""")["data"].asJsonObject["status"].asString)

        val from = page.size
        // The same request again toggles the audio to paused.
        assertFalse(request("prenly_play_pause_audio", audio).has("error"))
        event("prenly_on_audio_status_change", from) { it["data"].asJsonObject["status"].asString == "paused" }
        assertEquals(PlaybackState.Paused, playerState().playbackDetails.state)
        service.stop()
    }
}
