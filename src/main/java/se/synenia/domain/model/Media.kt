/*
 * Describes a file on the media host; the secondary constructor builds one with only checksum,
 * MIME type and access, leaving every URL null.
 */
package se.synenia.domain.model

/**
 * An image or file on the media host.
 */
class Media(
    val checksum: String?,
    val thumbnailUrl: String? = null,
    val thumbnailUrlFingerprint: String? = null,
    val url: String? = null,
    val urlFingerprint: String? = null,
    val mimeType: String? = null,
    val access: Long = 0L,
) {
    constructor(checksum: String?, mimeType: String?, access: Long) : this(checksum, null, null, null, null, mimeType, access)
}
