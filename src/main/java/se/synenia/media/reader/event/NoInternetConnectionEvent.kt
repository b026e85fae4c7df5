package se.synenia.media.reader.event

/** Posted when the backend could not be reached for lack of a connection. */
class NoInternetConnectionEvent
