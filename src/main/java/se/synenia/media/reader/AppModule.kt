package se.synenia.media.reader

import org.koin.dsl.module
import unnamed.ApiContext
import unnamed.AppSettings
import unnamed.ConfigProvider
import unnamed.ReaderConfig

/**
 * The app's one Koin module, written by hand in place of the annotation processor: every class
 * marked @Single/@Singleton/@Factory/@KoinViewModel and every type that is injected.
 */
val appModule = module {
    single { ApiContext() }
    single { AppSettings() }
    single { ConfigProvider() }
    single { ReaderConfig() }
}
