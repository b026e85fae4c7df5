package unnamed

import se.synenia.media.reader.utils.RepositoryContextTokenStorageProvider
import se.synenia.prenlyapi.api.model.ContextTokenStorageProvider

/**
 * Hands the device's context-token storage to the REST client.
 */
class ContextTokenStorage(val storage: RepositoryContextTokenStorageProvider) : ContextTokenStorageProvider
