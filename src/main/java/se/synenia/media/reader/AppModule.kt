package se.synenia.media.reader

import org.koin.dsl.module

/**
 * The app's one Koin module, written by hand in place of the annotation processor: every class
 * marked @Single/@Singleton/@Factory/@KoinViewModel and every type that is injected.
 */
val appModule = module {
}
