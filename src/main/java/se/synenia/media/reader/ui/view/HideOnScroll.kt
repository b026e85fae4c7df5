/*
 * Turns vertical nested-scroll deltas into hide and show events without consuming any scroll. The
 * modifier installs a connection whose pre-scroll hook adds up deltas in one direction and fires
 * the callback once the total passes the threshold. A running total and the last event sent are
 * kept in remembered state, so a run of deltas fires at most one event per change.
 */
package se.synenia.media.reader.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import kotlin.math.absoluteValue

/**
 * Uses composed so that the remember calls in rememberHideOnScroll run separately for each element
 * this modifier is applied to.
 */
fun Modifier.hideOnScroll(
    threshold: Dp = 20.dp,
    onHideShowEvent: (ConnectedScrollVisibility) -> Unit,
): Modifier =
    composed {
        val nestedScrollConnection =
            rememberHideOnScroll(
                threshold = threshold,
                onScrollVisibilityChange = onHideShowEvent,
            )
        this.nestedScroll(nestedScrollConnection)
    }

@Composable
private fun rememberHideOnScroll(
    threshold: Dp,
    onScrollVisibilityChange: (ConnectedScrollVisibility) -> Unit,
): NestedScrollConnection {
    // These two states sit outside remember(threshold), so the running total and the last event
    // survive a threshold change. lastValue starts at Show, so the first event can only be Hide.
    val lastScroll = remember { mutableFloatStateOf(0f) }
    val lastValue = remember { mutableStateOf(ConnectedScrollVisibility.Show) }
    return remember(threshold) {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Deltas under half a pixel return early, leaving the total and its direction
                // untouched.
                if (available.y.absoluteValue < 0.5) {
                    return Offset.Zero
                }
                // Restart accumulation when the scroll direction changes
                val lastScrollLocal =
                    if ((lastScroll.floatValue < 0 && available.y > 0) ||
                        (lastScroll.floatValue > 0 && available.y < 0)
                    ) {
                        0f
                    } else {
                        lastScroll.floatValue
                    }
                // Example: a total of -10f plus a delta of -15f gives -25f, which passes -20f for
                // 20.dp.
                val newScroll = lastScrollLocal + available.y
                lastScroll.floatValue = newScroll
                // The total is compared with the raw dp number. With 20.dp, -25f hides, 25f shows
                // and a total from -20f to 20f does neither. lastValue keeps the callback to one
                // call per change.
                if (newScroll < -threshold.value && lastValue.value != ConnectedScrollVisibility.Hide) {
                    lastValue.value = ConnectedScrollVisibility.Hide
                    onScrollVisibilityChange(ConnectedScrollVisibility.Hide)
                }
                if (newScroll > threshold.value && lastValue.value != ConnectedScrollVisibility.Show) {
                    lastValue.value = ConnectedScrollVisibility.Show
                    onScrollVisibilityChange(ConnectedScrollVisibility.Show)
                }
                // Returning zero leaves the whole delta to the child, so the connection only
                // observes.
                return Offset.Zero
            }

            /**
             * Fling velocity is not consumed.
             */
            override suspend fun onPreFling(available: Velocity): Velocity {
                return Velocity.Zero
            }
        }
    }
}
