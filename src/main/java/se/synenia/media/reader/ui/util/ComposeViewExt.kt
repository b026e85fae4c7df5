/*
 * Sets a ComposeView's content inside a KoinContext, so composables hosted in classic views can
 * resolve Koin dependencies.
 */
package se.synenia.media.reader.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import org.koin.compose.KoinContext
import org.koin.core.annotation.KoinExperimentalAPI

@OptIn(KoinExperimentalAPI::class)
fun ComposeView.setContentWithKoin(content: @Composable () -> Unit) {
    setContent {
        KoinContext {
            content()
        }
    }
}
