package se.synenia.media.reader.event

/** Posted when the backend rejects the user's API token; activities log the user out. */
class ApiTokenNotValidEvent
