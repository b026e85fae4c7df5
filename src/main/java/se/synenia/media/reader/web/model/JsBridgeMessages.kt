/*
 * Shared strings for the web bridge protocol: request and event types, error codes and audio
 * statuses. Helpers convert audio ids between the page's plain form and the app's internal form,
 * which is marked by a prefix.
 */
package se.synenia.media.reader.web.model

internal const val TYPE_REQUEST_USER = "prenly_get_user_jwt"
internal const val TYPE_REQUEST_LOGIN = "prenly_login"
internal const val TYPE_REQUEST_LOGOUT = "prenly_logout"
internal const val TYPE_REQUEST_CONSENTS = "prenly_get_user_consent"
internal const val TYPE_REQUEST_CONSENT_DIALOG = "prenly_show_user_consent_dialog"
internal const val TYPE_REQUEST_AUDIO_PLAY_PAUSE = "prenly_play_pause_audio"
internal const val TYPE_REQUEST_AUDIO_STATUS = "prenly_get_audio_status"
internal const val TYPE_REQUEST_NO_ACCESS = "prenly_show_no_access_alert"

internal const val TYPE_EVENT_USER_LOGIN = "prenly_on_user_login"
internal const val TYPE_EVENT_USER_LOGOUT = "prenly_on_user_logout"
internal const val TYPE_EVENT_CONSENTS_CHANGE = "prenly_on_user_consent_change"
internal const val TYPE_EVENT_AUDIO_STATUS = "prenly_on_audio_status_change"

internal const val ERROR_CODE_LOGIN_FAILED = "login_failed"
internal const val ERROR_CODE_LOGOUT_FAILED = "logout_failed"
internal const val ERROR_CODE_REJECTED = "rejected"
internal const val ERROR_CODE_FEATURE_DISABLED = "feature_disabled"
internal const val ERROR_CODE_AUDIO_PLAY_PAUSE_FAILED = "play_pause_audio_failed"

internal const val STATUS_AUDIO_LOADING = "loading"
internal const val STATUS_AUDIO_PLAYING = "playing"
internal const val STATUS_AUDIO_PAUSED = "paused"

/**
 * The check ignores case, so "EXT-WV-1" counts, and null yields false.
 */
val String?.isWebViewAudioId: Boolean get()  = this?.startsWith(AUDIO_ID_PREFIX, ignoreCase = true) == true

private const val AUDIO_ID_PREFIX = "ext-wv-"

internal fun audioIdToInternal(audioId: String): String {
    return when {
        // Blank ids stay unprefixed, so an empty id never becomes a bare prefix.
        audioId.isBlank() -> audioId
        // Already prefixed ids pass through, so "42" becomes "ext-wv-42" once, never twice.
        audioId.isWebViewAudioId -> audioId
        else -> "${AUDIO_ID_PREFIX}${audioId}"
    }
}

internal fun audioIdToExternal(audioId: String): String {
    // removePrefix matches case exactly, so "ext-wv-42" becomes "42" while "EXT-WV-42" or an
    // unprefixed id is returned as is.
    return audioId.removePrefix(AUDIO_ID_PREFIX)
}
