package se.synenia.media.reader.web.model

/** A message between the page and the app: its request type, the page's request id and its payload. */
interface JsBridgeMessage<D> {
    /**
     * Every field may be null, so readers must cope with a message that has no type, id or
     * payload.
     */
    val type: String?
    val requestId: String?
    val payload: D?
}

/** Data that the app sends to the page. */
interface JsBridgeOutData

/** Data that the page sends with a request. */
interface JsBridgeRequestData
