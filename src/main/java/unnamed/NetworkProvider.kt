package unnamed

import se.synenia.media.reader.utils.RepositoryContextTokenStorageProvider
import se.synenia.media.reader.utils.RepositoryPackageInfoProvider

/**
 * What the repository builds its REST client from: the API context, the context-token storage and
 * the app version.
 */
class NetworkProvider(
    @JvmField val apiContext: ApiContext,
    @JvmField val contextTokenStorage: RepositoryContextTokenStorageProvider,
    @JvmField val packageInfo: RepositoryPackageInfoProvider,
)
