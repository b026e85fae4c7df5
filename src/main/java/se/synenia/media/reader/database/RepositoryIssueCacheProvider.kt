package se.synenia.media.reader.database

/**
 * The issue cache handed to the repository.
 */
object RepositoryIssueCacheProvider
