package se.synenia.media.reader.api.rest.response

/** The answer of a request whose response has no body. */
object EmptyResponse
