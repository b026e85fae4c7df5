package se.synenia.media.reader.pushmessages

import android.content.Context
import se.synenia.domain.model.Repository
import se.synenia.media.reader.activity.SyneniaReaderApplication

/** Holds the one push message dispatcher of the process. */
object PushDispatcherInstanceHolder {
    private var dispatcher: PushMessagesDispatcher? = null

    @Synchronized
    fun pushMessagesDispatcher(repository: Repository): PushMessagesDispatcher =
        dispatcher ?: PushMessagesDispatcher(repository).also { dispatcher = it }
}

/**
 * Decides whether the app's own (custom) push provider delivers messages to this device. The
 * choice is kept across starts.
 */
class PushMessagesDispatcher(private val repository: Repository) {

    private val preferences
        get() = SyneniaReaderApplication.getContext().getSharedPreferences("PushMessages", Context.MODE_PRIVATE)

    val isCustomPushProviderEnabled: Boolean
        get() = preferences.getBoolean(CUSTOM_PROVIDER_ENABLED, false)

    fun enableCustomPushProvider() = preferences.edit().putBoolean(CUSTOM_PROVIDER_ENABLED, true).apply()

    fun disableCustomPushProvider() = preferences.edit().putBoolean(CUSTOM_PROVIDER_ENABLED, false).apply()

    private companion object {
        const val CUSTOM_PROVIDER_ENABLED = "custom_push_provider_enabled"
    }
}
