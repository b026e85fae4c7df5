package se.synenia.media.reader.event

/** Posted when the backend hands out a new user token. */
class UserTokenUpdatedEvent(val token: String)
