/*
 * Lets the repository raise app events without knowing about the bus: each function wraps its
 * argument in one event object and posts it to EventBus.getDefault().
 */
package se.synenia.media.reader.utils

import se.synenia.domain.model.User
import se.synenia.media.reader.event.NoInternetConnectionEvent
import se.synenia.media.reader.event.UserInfoUpdatedEvent
import se.synenia.media.reader.event.UserTokenUpdatedEvent
import se.synenia.media.reader.thread.EventBus

/**
 * Posts the repository's events on the app's default event bus.
 */
object RepositoryEventBusProvider {
    fun postNoInternetConnection() = EventBus.getDefault().post(NoInternetConnectionEvent())

    /**
     * The new token travels inside the event itself.
     */
    fun postUserTokenUpdatedEvent(token: String) = EventBus.getDefault().post(UserTokenUpdatedEvent(token))

    fun postUserInfoUpdated(user: User) = EventBus.getDefault().post(UserInfoUpdatedEvent(user))
}
