/*
 * Wraps the given content in a Box that supports the Material pull-to-refresh gesture. Pulling
 * down calls onRefresh, and the indicator stays in its refreshing state while loading is true. The
 * caller holds the loading flag, so the indicator only settles once the caller sets loading back
 * to false.
 */
package se.synenia.media.reader.ui.view

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun PullToRefresh(
    modifier: Modifier = Modifier,
    loading: Boolean,
    onRefresh: () -> Unit,
    content: @Composable BoxScope.() -> Unit
) {
    val state = rememberPullRefreshState(
        refreshing = loading,
        onRefresh = onRefresh
    )
    Box(
        modifier
            .pullRefresh(state)
    ) {
        content()
        // The indicator is declared after the content, so it is drawn on top of it, at the top
        // centre.
        PullRefreshIndicator(
            refreshing = loading,
            state = state,
            modifier = Modifier
                .align(Alignment.TopCenter)
        )
    }
}
