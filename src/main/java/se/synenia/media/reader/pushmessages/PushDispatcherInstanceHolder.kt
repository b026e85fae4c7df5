package se.synenia.media.reader.pushmessages

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.deser.std.FromStringDeserializer
import com.fasterxml.jackson.databind.module.SimpleModule
import com.fasterxml.jackson.databind.node.ObjectNode
import com.google.firebase.messaging.RemoteMessage
import se.synenia.domain.model.Repository
import se.synenia.media.reader.utils.Preferences
import se.synenia.media.reader.R
import se.synenia.media.reader.activity.StartPageActivity
import se.synenia.media.reader.activity.SyneniaReaderApplication
import se.synenia.media.reader.pushmessages.entity.NotificationDestinationTarget
import unnamed.JsonMapperFactory

/** Holds the one push message dispatcher of the process. */
object PushDispatcherInstanceHolder {
    /**
     * Read and written only inside the synchronized pushMessagesDispatcher.
     */
    private var dispatcher: PushMessagesDispatcher? = null

    /**
     * The first call's repository is kept; later calls' repositories are ignored.
     */
    @Synchronized
    fun pushMessagesDispatcher(repository: Repository): PushMessagesDispatcher =
        dispatcher ?: PushMessagesDispatcher(repository).also { dispatcher = it }
}

/**
 * Shows the push messages that Firebase delivers and registers new tokens with the backend.
 * Decides whether the app's own (custom) push provider delivers messages to this device. The
 * choice is kept across starts.
 */
class PushMessagesDispatcher(private val repository: Repository) {

    /**
     * Looked up on every use from the application context, so no screen has to exist.
     */
    private val preferences
        get() = SyneniaReaderApplication.getContext().getSharedPreferences("PushMessages", Context.MODE_PRIVATE)

    val isCustomPushProviderEnabled: Boolean
        get() = preferences.getBoolean(CUSTOM_PROVIDER_ENABLED, false)

    /**
     * apply() writes in the background, but the new value can be read back at once.
     */
    fun enableCustomPushProvider() = preferences.edit().putBoolean(CUSTOM_PROVIDER_ENABLED, true).apply()

    fun disableCustomPushProvider() = preferences.edit().putBoolean(CUSTOM_PROVIDER_ENABLED, false).apply()

    /** Registers the device's new Firebase token with the backend, off the main thread. */
    fun onFirebaseTokenChanged(token: String) {
        Preferences.setFirebaseInstanceId(token) // later device reports (sendReport()) carry it
        // sendReport runs on the repository's network thread, never on the caller's.
        repository.postRequest { repository.sendReport(token) }
    }

    /**
     * Shows the message as a notification whose tap opens the start page with the message's
     * metadata and its destination ("deeplink_url", or "custom_tab" as a JSON object in a string)
     * as data. A destination that is missing or fails to parse opens the start page as it is.
     */
    fun onMessageReceived(context: Context, remoteMessage: RemoteMessage) {
        val data = remoteMessage.data
        // The message data holds only strings, so custom_tab is parsed on its own and set as an
        // object before the tree is bound to a destination.
        val target = runCatching {
            val tree = mapper.valueToTree<ObjectNode>(data)
            data["custom_tab"]?.let { tree.set<ObjectNode>("custom_tab", mapper.readTree(it)) }
            mapper.treeToValue(tree, NotificationDestinationTarget::class.java)
        }.getOrNull()
        // The notification's own title and body win over the data fields; a missing body becomes
        // empty.
        val metadata = PushMessageMetadata(
            remoteMessage.messageId.orEmpty(),
            remoteMessage.sentTime.toString(),
            remoteMessage.notification?.title ?: data["title"],
            remoteMessage.notification?.body ?: data["body"].orEmpty(),
            (target as? NotificationDestinationTarget.CustomTab)?.baseUri
        )
        val intent = Intent(context, StartPageActivity::class.java)
            .putExtra("push_intent", true)
            .putExtra("push_message_metadata", metadata)
            .setData(target?.uri)
        // This id keys both the notification and its PendingIntent, so a later message with the
        // same messageId replaces the earlier one and its intent. Messages without a messageId all
        // share one id.
        val id = metadata.uid.hashCode()
        val manager = NotificationManagerCompat.from(context)
        // Creating a channel that already exists changes at most its name, so doing it for every
        // message is harmless.
        manager.createNotificationChannel(
            NotificationChannelCompat.Builder(CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.push_channel_name)).build()
        )
        // FLAG_UPDATE_CURRENT puts this message's extras into a PendingIntent already held under
        // the same id. The platform requires a mutability flag, hence FLAG_IMMUTABLE.
        manager.notify(
            id, NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_push_notification)
                .setContentTitle(metadata.title)
                .setContentText(metadata.body)
                .setAutoCancel(true)
                .setContentIntent(
                    PendingIntent.getActivity(
                        context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
                .build()
        )
    }

    private companion object {
        const val CUSTOM_PROVIDER_ENABLED = "custom_push_provider_enabled"
        const val CHANNEL_ID = "push_messages"

        /** Reads destinations; android.net.Uri is built from its string form. */
        val mapper = JsonMapperFactory.create(true).registerModule(
            SimpleModule().addDeserializer(Uri::class.java, object : FromStringDeserializer<Uri>(Uri::class.java) {
                // Uri.parse does not validate, so a malformed address becomes a Uri rather than a
                // parse error.
                override fun _deserialize(value: String, ctxt: DeserializationContext): Uri = Uri.parse(value)
            })
        )
    }
}
