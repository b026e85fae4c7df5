/*
 * Receives Firebase Cloud Messaging callbacks and forwards each one to the push-message dispatcher
 * that PushDispatcherInstanceHolder returns for the current repository. Incoming messages are
 * passed along with the service as context, while a new token is passed on by itself.
 */
package se.synenia.media.reader.pushmessages

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import se.synenia.media.reader.utils.RepositoryFactory

class ReaderFcmListenerService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) = PushDispatcherInstanceHolder
            .pushMessagesDispatcher(RepositoryFactory.obtainRepo())
            .onMessageReceived(this, remoteMessage)

    override fun onNewToken(instanceId: String) = PushDispatcherInstanceHolder
            .pushMessagesDispatcher(RepositoryFactory.obtainRepo())
            .onFirebaseTokenChanged(instanceId)
}
