package se.synenia.media.reader.imageloader

import se.synenia.domain.model.IssueIdentifier
import se.synenia.domain.model.Media

/** An image loader model: the thumbnail of a media file of an issue. */
data class IssueMediaThumbnail(val issueIdentifier: IssueIdentifier, val media: Media)
