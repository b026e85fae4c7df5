package se.synenia.media.reader.utils

/**
 * The device storage the REST client's context token belongs to.
 */
object RepositoryContextTokenStorageProvider
