/*
 * Builds the shared Repository once and returns that same instance on later calls. Its
 * collaborators come either from Koin through get() or from app-level provider objects, and all of
 * them are passed to ApiRepository.create. The result is cached in RepositoryHolder.instance, and
 * RepositoryHolder is also the lock object.
 */
package se.synenia.media.reader.utils

import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import se.synenia.domain.account.service.UserDataProvider
import se.synenia.domain.model.Repository
import se.synenia.media.reader.database.RepositoryIssueCacheProvider
import unnamed.ApiContext
import unnamed.ApiRepository
import unnamed.AppSettings
import unnamed.ConfigProvider
import unnamed.NetworkProvider
import unnamed.ReaderConfig
import unnamed.RepositoryHolder

object RepositoryFactory : KoinComponent {

    /**
     * All dependencies, including the Koin get() lookups, are resolved on every call, even when a
     * cached instance is returned.
     */
    fun obtainRepo(): Repository {
        val lock = RepositoryHolder
        val issueCacheProvider = RepositoryIssueCacheProvider
        val storageUtilsProvider = RepositoryStorageUtilsProvider
        val apiContext: ApiContext = get()
        val analyticsProvider = ReaderAnalyticsProvider
        val userDataProvider: UserDataProvider = get()
        val configProvider: ConfigProvider = get()
        val eventBusProvider = RepositoryEventBusProvider
        val packageInfoProvider = RepositoryPackageInfoProvider
        val cacheProvider = RepositoryCacheProvider
        val contextTokenStorageProvider = RepositoryContextTokenStorageProvider
        val titleStorageProvider = RepositoryTitleStorageUtilsProvider
        val appSettings = get<AppSettings>()
        val notificationsPermissionProvider = get<ReaderConfig>()

        // The first check runs without the lock so later calls are fast. The second check inside
        // synchronized ensures that threads racing on the first call still create only one
        // repository.
        return RepositoryHolder.instance ?: synchronized(lock) {
            RepositoryHolder.instance ?: ApiRepository.create(
                userDataProvider, appSettings, analyticsProvider, cacheProvider, eventBusProvider,
                issueCacheProvider, packageInfoProvider,
                NetworkProvider(apiContext, contextTokenStorageProvider, packageInfoProvider),
                storageUtilsProvider, titleStorageProvider, configProvider, notificationsPermissionProvider
            ).also {
                // The instance is stored before the lock is released, so a thread waiting on the
                // lock finds it at the second check.
                RepositoryHolder.instance = it
            }
        }
    }
}
