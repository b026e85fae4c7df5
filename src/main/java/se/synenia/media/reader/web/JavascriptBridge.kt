/*
 * Connects a WebView page to the app through a WebMessage channel. It injects a version marker at
 * document start and registers a listener object for the base origin and its subdomains. String
 * messages from the main frame are parsed into JsBridgeRequest objects on an IO coroutine and
 * dispatched by type to a handler. Each handler posts back a JSON data or error response that
 * echoes the request's type and requestId. Collectors for user info, audio and consent run in a
 * scope tied to the WebView's lifecycle owner, and release() removes the listener and cancels that
 * scope.
 */
package se.synenia.media.reader.web

import android.annotation.SuppressLint
import android.net.Uri
import android.webkit.WebView
import androidx.core.os.OperationCanceledException
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.webkit.JavaScriptReplyProxy
import androidx.webkit.WebMessageCompat
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.google.gson.Gson
import com.google.gson.JsonParseException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx3.asFlow
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.koin.core.annotation.Factory
import org.koin.core.annotation.InjectedParam
import se.synenia.domain.account.service.UserDataProvider
import se.synenia.domain.consentmanagement.Cmp
import se.synenia.domain.model.Repository
import se.synenia.media.reader.audio.CurrentPlayerState
import se.synenia.media.reader.audio.PlayerStateHolder
import se.synenia.media.reader.consentmanagement.ConsentManagementModuleHolder
import se.synenia.media.reader.consentmanagement.ConsentManagementReport
import se.synenia.media.reader.net.authorization.AuthorityFactory
import se.synenia.media.reader.net.authorization.BaseAuthority
import se.synenia.media.reader.net.authorization.LoginCallback
import se.synenia.media.reader.net.authorization.LogoutCallback
import se.synenia.media.reader.web.model.AudioData
import se.synenia.media.reader.web.model.AudioId
import se.synenia.media.reader.web.model.AudioState
import se.synenia.media.reader.web.model.JsBridgeDataResponse
import se.synenia.media.reader.web.model.JsBridgeErrorResponse
import se.synenia.media.reader.web.model.JsBridgeEvent
import se.synenia.media.reader.web.model.JsBridgeMessage
import se.synenia.media.reader.web.model.JsBridgeOutData
import se.synenia.media.reader.web.model.JsBridgeRequest
import se.synenia.media.reader.web.model.UserConsent
import se.synenia.media.reader.web.model.UserDataJwt
import se.synenia.media.reader.web.model.isWebViewAudioId
import timber.log.Timber
import unnamed.PlaybackState

/**
 * Koin creates one bridge per WebView, passing baseUrl, webView and navigationController as
 * injected parameters. The WebView must already have a view-tree lifecycle owner, or init throws
 * IllegalStateException.
 */
@Factory
class JavascriptBridge(
    private val userDataProvider: UserDataProvider,
    internal val repository: Repository,
    @InjectedParam baseUrl: String,
    @InjectedParam private val webView: WebView,
    @InjectedParam private val navigationController: NavigationController
) {

    /**
     * Serves both as the target origin of every posted message and as the authority that incoming
     * messages must match exactly.
     */
    private val baseUri = Uri.parse(baseUrl)
    private val allowedOrigins = buildAllowedOrigins(baseUri)
    private val listener = BridgeListener()
    private val gson = Gson()
    /**
     * Starts as the same "n/a"/"paused" pair as AUDIO_STATE_NOT_AVAILABLE. It is atomic because
     * request handlers read it on IO threads.
     */
    internal val audioPlayerState = AtomicReference(AudioState(AUDIO_ID_NOT_AVAILABLE, "paused"))
    private val coroutineScope: CoroutineScope

    init {
        val lifecycleOwner = webView.findViewTreeLifecycleOwner()
            ?: throw IllegalStateException("Please setViewTreeLifecycleOwner on the WebView")
        // Child of the lifecycle scope with its own supervisor job, so release() only cancels the bridge's work
        coroutineScope = CoroutineScope(lifecycleOwner.lifecycleScope.let {
            // Giving the SupervisorJob the lifecycle job as parent means the bridge's work still
            // ends when the lifecycle ends. One failing launched coroutine also does not cancel
            // its siblings.
            it.coroutineContext + SupervisorJob(it.coroutineContext[Job])
        })
        // The script runs before the page's own scripts on matching origins, so the page can read
        // the supported version before it sends any request.
        addDocumentStartJavaScript(
            webView,
            "window.PRENLY_APP_BRIDGE_SUPPORTED_VERSION = '$BRIDGE_VERSION';",
            allowedOrigins
        )
        // Exposes the listener to page scripts as JS_OBJECT_NAME, but only on origins matching
        // allowedOrigins.
        addWebMessageListener(
            webView, listener, allowedOrigins
        )
        coroutineScope.launch(Dispatchers.IO) {
            // Collection runs only while the lifecycle is at least STARTED. Only a change in the
            // object id/login-status pair passes through. For example, (A, in), (A, in), (null,
            // out) calls onUserLoginStatus twice. mapLatest cancels a still-running call when a
            // newer value arrives, and catch logs the error and ends the flow.
            repository.observeUserInfo()
                .asFlow()
                .flowWithLifecycle(lifecycleOwner.lifecycle)
                .distinctUntilChangedBy { it.user?.objectId to it.loginStatus }
                .mapLatest { onUserLoginStatus(it) }
                .catch { logUserLoginError(it) }
                .collect()
        }
        coroutineScope.launch(Dispatchers.IO) { observeAudioState(lifecycleOwner) }
        coroutineScope.launch(Dispatchers.IO) { observeConsentStatus(lifecycleOwner) }
    }

    /**
     * Sends an event that is not tied to any request, serialized to JSON and addressed to baseUri.
     */
    internal suspend fun postEvent(event: JsBridgeEvent) =
        postWebMessage(webView, gson.toJson(event), baseUri)

    private suspend fun <D> postResponse(response: JsBridgeMessage<D>) =
        postWebMessage(webView, gson.toJson(response), baseUri)

    /**
     * Removing the listener first stops new requests from being launched. Cancelling the scope
     * then drops in-flight handlers, so their pending requests get no response.
     */
    fun release() {
        removeWebMessageListener(webView)
        coroutineScope.cancel()
    }

    private suspend fun handleAudioStatusRequest(req: JsBridgeRequest) {
        try {
            // A null result from Gson is turned into an exception, so the page gets an error
            // response instead of a crash.
            val data: AudioId = gson.fromJson(req.payload, AudioId::class.java)
                ?: throw IllegalArgumentException("Could not parse data for request")
            // A blank id is rejected. Through the default error mapper, the page receives code
            // "IllegalArgumentException" with the message "Invalid audio ID".
            val audioId = data
                .id
                .takeIf { it.isNotBlank() }
                ?: throw IllegalArgumentException("Invalid audio ID")
            val state = audioPlayerState.get()
            // The real state is reported only for the id currently held. For example, if the state
            // is (x, "playing") and the request asks for y, the response is ("n/a", "paused").
            if(state.id == audioId) {
                postResponse(toDataResponse(req, state))
            } else {
                postResponse(toDataResponse(req, AUDIO_STATE_NOT_AVAILABLE))
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to handle audio status request")
            postResponse(toErrorResponse(req, e))
        }
    }

    private suspend fun handlePlayPauseAudioRequest(req: JsBridgeRequest) {
        try {
            val data: AudioData = gson.fromJson(req.payload, AudioData::class.java)
                ?: throw IllegalArgumentException("Could not parse data for request")
            val state = audioPlayerState.get()
            // For the same id, "playing" pauses and "paused" resumes. Any other status, such as
            // "loading", starts the item again from the request data. A different id always starts
            // playback of the requested item.
            if(state.id == data.id) {
                when(state.status) {
                    "playing" -> PlayerStateHolder.pause()
                    "paused" -> PlayerStateHolder.resume()
                    else -> PlayerStateHolder.playExternalAudio(
                        data.id,
                        data.audioUrl,
                        data.imageUrl,
                        data.title,
                        data.description,
                        data.duration
                    )
                }
            } else {
                PlayerStateHolder.playExternalAudio(
                    data.id,
                    data.audioUrl,
                    data.imageUrl,
                    data.title,
                    data.description,
                    data.duration
                )
            }
            // Success carries a null payload and is posted only after the player call returns
            // without throwing.
            postResponse(toDataResponse(req, null))
        } catch (e: Exception) {
            Timber.e(e, "Failed to handle play/pause audio request")
            // Only UnsupportedOperationException maps to "feature_disabled", and every other
            // exception maps to "play_pause_audio_failed". No message is sent with either code.
            postResponse(
                toErrorResponse(
                    request = req,
                    code = if (e is UnsupportedOperationException) {
                        "feature_disabled"
                    } else {
                        "play_pause_audio_failed"
                    }
                )
            )
        }
    }

    private suspend fun handleConsentReportRequest(req: JsBridgeRequest) {
        try {
            // userConsent is null when no consent data exists, and the page then receives a null
            // payload.
            postResponse(toDataResponse(req, userConsent))
        } catch (e: Exception) {
            Timber.e(e, "Failed to handle consent report request")
            postResponse(toErrorResponse(req, e))
        }
    }

    private suspend fun handleLoginRequest(req: JsBridgeRequest) {
        try {
            // Login runs only when the user is logged out. Either way the current JWT is returned,
            // so an already logged-in user simply gets the token. The failure reason UNSUPPORTED
            // becomes "feature_disabled", while ERROR and CANCELED become "login_failed".
            if (!userDataProvider.isLoggedIn()) {
                loginSuspended(AuthorityFactory.getAuthority())
            }
            postResponse(toDataResponse(req, getUserDataJwtSuspended(repository)))
        } catch (e: Exception) {
            Timber.e(e, "Failed to handle login request")
            postResponse(
                toErrorResponse(
                    request = req,
                    code = if (e is UnsupportedOperationException) {
                        "feature_disabled"
                    } else {
                        "login_failed"
                    }
                )
            )
        }
    }

    private suspend fun handleLogoutRequest(req: JsBridgeRequest) {
        try {
            // Logout runs only when the user is logged in, and the response then carries whatever
            // getUserDataJwtSuspended yields. Failure codes map as in login, with "logout_failed"
            // in place of "login_failed".
            if (userDataProvider.isLoggedIn()) {
                logoutSuspended(AuthorityFactory.getAuthority())
            }
            postResponse(toDataResponse(req, getUserDataJwtSuspended(repository)))
        } catch (e: Exception) {
            Timber.e(e, "Failed to handle logout request")
            postResponse(
                toErrorResponse(
                    request = req,
                    code = if (e is UnsupportedOperationException) {
                        "feature_disabled"
                    } else {
                        "logout_failed"
                    }
                )
            )
        }
    }

    private suspend fun handleRequest(messageData: String) {
        // Parsing and every handler run on IO, and handlers switch to Main only for WebView and UI
        // calls.
        withContext(Dispatchers.IO) {
            // A malformed or null message is no request to answer, so it is ignored and the page
            // gets no response.
            val request: JsBridgeRequest? = try {
                gson.fromJson(messageData, JsBridgeRequest::class.java)
            } catch (e: JsonParseException) {
                null
            }
            // Gson returns null for an empty string, so an empty message is dropped here as well.
            request?.let { handleRequest(it) }
        }
    }

    /**
     * Each known handler catches its own exceptions and posts a response. An unknown type is only
     * logged, so the page waits without any reply.
     */
    private suspend fun handleRequest(req: JsBridgeRequest) = when (req.type) {
        "prenly_get_user_jwt" -> handleUserDataRequest(req)
        "prenly_get_audio_status" -> handleAudioStatusRequest(req)
        "prenly_play_pause_audio" -> handlePlayPauseAudioRequest(req)
        "prenly_show_no_access_alert" -> handleShowNoAccessAlertRequest(req)
        "prenly_show_user_consent_dialog" -> handleShowConsentDialogRequest(req)
        "prenly_get_user_consent" -> handleConsentReportRequest(req)
        "prenly_login" -> handleLoginRequest(req)
        "prenly_logout" -> handleLogoutRequest(req)
        else -> Timber.w("Unknown request type: ${req.type}")
    }

    private suspend fun handleShowConsentDialogRequest(req: JsBridgeRequest) {
        try {
            // The dialog is shown on Main because it is UI work, and the success response follows
            // once showConsentDialog returns.
            withContext(Dispatchers.Main) { navigationController.showConsentDialog() }
            postResponse(toDataResponse(req, null))
        } catch (e: Exception) {
            Timber.e(e, "Failed to handle show consent dialog request")
            postResponse(toErrorResponse(req, e))
        }
    }

    private suspend fun handleShowNoAccessAlertRequest(req: JsBridgeRequest) {
        try {
            withContext(Dispatchers.Main) { navigationController.showSubscriptionRequiredAlert() }
            postResponse(toDataResponse(req, null))
        } catch (e: Exception) {
            Timber.e(e, "Failed to handle show no access alert request")
            postResponse(toErrorResponse(req, e))
        }
    }

    private suspend fun handleUserDataRequest(req: JsBridgeRequest) {
        try {
            postResponse(toDataResponse(req, getUserDataJwtSuspended(repository)))
        } catch (e: Exception) {
            Timber.e(e, "Failed to handle user data request")
            postResponse(toErrorResponse(req, e))
        }
    }

    /**
     * Reads a fresh report on every access. The result is null when both the purpose and the
     * service maps are empty. Purpose grants are built only when the purpose map is non-empty. For
     * example, an empty purpose map with a non-empty service map gives a UserConsent with null
     * grants.
     */
    internal val userConsent: UserConsent? get() {
        val consentReport = ConsentManagementModuleHolder.getConsentReport()
        return if (isNoCmp(consentReport)) {
            null
        } else {
            val prenlyPurposes: UserConsent.PrenlyPurposeGrants?
            prenlyPurposes = if (hasPurposes(consentReport)) {
                UserConsent.PrenlyPurposeGrants(
                    (consentReport.prenlyConsentsStatus[Cmp.Purpose.FUNCTIONAL] as? Boolean)
                        ?: false,
                    (consentReport.prenlyConsentsStatus[Cmp.Purpose.ANALYTICAL] as? Boolean)
                        ?: false,
                    (consentReport.prenlyConsentsStatus[Cmp.Purpose.MARKETING] as? Boolean)
                        ?: false
                )
            } else {
                null
            }
            UserConsent(
                consentReport.moduleType,
                prenlyPurposes,
                consentReport.tcString,
                consentReport.purposeConsentsStatus,
                consentReport.serviceConsentsStatus
            )
        }
    }

    private fun hasPurposes(consentReport: ConsentManagementReport) =
        consentReport.purposeConsentsStatus.isNotEmpty()

    private fun isNoCmp(consentReport: ConsentManagementReport) =
        consentReport.purposeConsentsStatus.isEmpty() &&
                consentReport.serviceConsentsStatus.isEmpty()

    inner class BridgeListener : WebViewCompat.WebMessageListener {

        // Exact authority equality rejects subdomain pages even though allowedOrigins admits them,
        // so only the base host reaches handleRequest. Replies are sent through postWebMessage to
        // baseUri, not through replyProxy.
        @SuppressLint("RequiresFeature")
        override fun onPostMessage(
            view: WebView,
            message: WebMessageCompat,
            sourceOrigin: Uri,
            isMainFrame: Boolean,
            replyProxy: JavaScriptReplyProxy
        ) {
            // Only supported for top level frames at the moment
            if (isMainFrame &&
                sourceOrigin.authority == baseUri.authority &&
                message.type == WebMessageCompat.TYPE_STRING &&
                message.data != null
            ) {
                // message.data is read once into a local so a non-null value can be passed on.
                val messageData = message.data ?: return
                // Each message gets its own coroutine, so requests run concurrently and responses
                // may arrive out of order. Pages match responses by requestId.
                coroutineScope.launch { handleRequest(messageData) }
            } else {
                Timber.w("Ignored message from $sourceOrigin")
            }
        }
    }

    /**
     * The bridge always calls these methods on Dispatchers.Main.
     */
    interface NavigationController {
        fun showConsentDialog()
        fun showSubscriptionRequiredAlert()
    }

    companion object {
        /**
         * The version string injected into the page as PRENLY_APP_BRIDGE_SUPPORTED_VERSION.
         */
        private const val BRIDGE_VERSION = "1.0"

        /**
         * The same name must be used for both adding and removing the listener.
         */
        private const val JS_OBJECT_NAME = "AndroidInterface"

        /**
         * Sentinel id that means no web audio is playing.
         */
        private const val AUDIO_ID_NOT_AVAILABLE = "n/a"
        private val AUDIO_STATE_NOT_AVAILABLE = AudioState(AUDIO_ID_NOT_AVAILABLE, "paused")

        private suspend fun postWebMessage(webView: WebView, data: String, targetOrigin: Uri) =
            withContext(Dispatchers.Main) {
                WebViewCompat.postWebMessage(webView, WebMessageCompat(data), targetOrigin)
            }

        /**
         * Turns the callback API into a suspend call. The continuation must be resumed exactly
         * once, and because suspendCoroutine is not cancellable, cancelling the scope does not
         * interrupt a login that is still waiting.
         */
        private suspend fun loginSuspended(authority: BaseAuthority) =
            suspendCoroutine { continuation ->
                authority.login(object : LoginCallback {
                    override fun loginSucceeded() {
                        continuation.resume(Unit)
                    }

                    override fun loginFailed(reason: BaseAuthority.FailureReason) {
                        continuation.resumeWithException(reason.asException())
                    }
                })
            }

        /**
         * Uses the same callback-to-suspend pattern as loginSuspended, with the same rule of
         * resuming exactly once.
         */
        private suspend fun logoutSuspended(authority: BaseAuthority) =
            suspendCoroutine { continuation ->
                authority.logout(object : LogoutCallback {
                    override fun logoutSucceeded() {
                        continuation.resume(Unit)
                    }

                    override fun logoutFailed(reason: BaseAuthority.FailureReason) {
                        continuation.resumeWithException(reason.asException())
                    }
                })
            }

        /**
         * Takes only the first emission and unwraps it with getOrThrow. A failure then surfaces as
         * an exception that the calling handler turns into an error response. If the stream
         * completes empty, first() throws NoSuchElementException.
         */
        internal suspend fun getUserDataJwtSuspended(repo: Repository): UserDataJwt =
            repo.getUserDataJwt()
                .asFlow()
                .map { UserDataJwt(it.getOrThrow()) }
                .first()

        private fun addDocumentStartJavaScript(
            view: WebView, script: String, allowedOriginRules: Set<String>
        ) {
            // Without this feature, the page never sees the version marker.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.DOCUMENT_START_SCRIPT)) {
                WebViewCompat.addDocumentStartJavaScript(
                    view, script, allowedOriginRules
                )
            } else {
                // Can't inject any JavaScript
                Timber.w("Document start script is not supported")
            }
        }

        private fun addWebMessageListener(
            view: WebView,
            listener: WebViewCompat.WebMessageListener,
            allowedOriginRules: Set<String>
        ) {
            // Without this feature, the page has no AndroidInterface object and no requests ever
            // arrive.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
                WebViewCompat.addWebMessageListener(
                    view, JS_OBJECT_NAME, allowedOriginRules, listener
                )
            } else {
                // Can't inject the JS bridge object
                Timber.w("Web message listener is not supported")
            }
        }

        private fun removeWebMessageListener(view: WebView) {
            // Mirrors the check in addWebMessageListener, so removal is attempted only where the
            // listener could have been added.
            if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
                WebViewCompat.removeWebMessageListener(view, JS_OBJECT_NAME)
            }
        }

        /**
         * Loading maps to "loading" and Playing maps to "playing". Every other PlaybackState is
         * reported as "paused".
         */
        private fun toAudioStatus(state: PlaybackState) = when (state) {
            PlaybackState.Loading -> "loading"
            PlaybackState.Playing -> "playing"
            else -> "paused"
        }

        internal fun toAudioState(playerState: CurrentPlayerState): AudioState {
            val audioId = playerState.playbackDetails.audioItem?.id
            // Only active playback of an item whose id satisfies isWebViewAudioId is exposed to
            // the page. Anything else reads as ("n/a", "paused").
            return if (audioId != null && audioId.isWebViewAudioId && playerState.playbackDetails.state.active) {
                AudioState(
                    id = audioId,
                    status = toAudioStatus(playerState.playbackDetails.state)
                )
            } else {
                AUDIO_STATE_NOT_AVAILABLE
            }
        }

        /**
         * Echoing the type and requestId lets the page pair this response with its request.
         */
        private fun toDataResponse(
            request: JsBridgeRequest,
            payload: JsBridgeOutData?
        ) = JsBridgeDataResponse(request.type, request.requestId, payload)

        /**
         * By default, the code is the exception's simple class name and the message is the
         * exception's own message. For example, IllegalStateException() gives code
         * "IllegalStateException" with a null message.
         */
        private fun toErrorResponse(
            request: JsBridgeRequest,
            e: Exception,
            errorMapper: (Exception) -> JsBridgeErrorResponse.Error = {
                JsBridgeErrorResponse.Error(it.javaClass.simpleName, it.message)
            }
        ) = JsBridgeErrorResponse(request.type, request.requestId, errorMapper(e))

        /**
         * This overload is used when the code is a fixed string, and the message defaults to null.
         */
        private fun toErrorResponse(
            request: JsBridgeRequest,
            code: String,
            message: String? = null
        ) = JsBridgeErrorResponse(
            type = request.type,
            requestId = request.requestId,
            payload = JsBridgeErrorResponse.Error(code, message)
        )
    }

    private fun buildAllowedOrigins(baseUri: Uri): Set<String> {
        // When baseUrl has no scheme, "https" is used.
        val builder = Uri.Builder().scheme(baseUri.scheme ?: "https").authority(baseUri.authority)
        val origin = builder.build().toString()
        // The same builder is reused, so the scheme is kept and only the authority is replaced
        // with the wildcard form.
        val subdomainOrigin = builder.authority("*.${baseUri.authority}").build().toString()
        return setOf(origin, subdomainOrigin)
    }
}

/**
 * Only UNSUPPORTED becomes UnsupportedOperationException, which the login and logout handlers
 * report as "feature_disabled". ERROR carries no message, and CANCELED carries a fixed one.
 */
private fun BaseAuthority.FailureReason.asException(): Exception = when (this) {
    BaseAuthority.FailureReason.ERROR -> IllegalStateException()
    BaseAuthority.FailureReason.UNSUPPORTED -> UnsupportedOperationException()
    BaseAuthority.FailureReason.CANCELED -> OperationCanceledException("The operation has been canceled.")
}
