/*
 * Watches each drag gesture on the track from first down to release, and on every move reports how
 * far the first pointer has passed the track edge nearest the thumb. After release it springs that
 * amount back to zero in a separate coroutine.
 */
package renrevik.common.basic.extension

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.abs
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * Reports how far a drag on the track goes past the end the thumb is nearer to (value is the
 * thumb's 0..1 fraction): the distance beyond the edge in track widths, eased so it never exceeds
 * 0.5, negative to the left and positive to the right. On release it springs back to 0. The
 * events are only watched, never consumed, so the slider still gets them.
 */
fun Modifier.trackOverslide(
    value: Float,
    onNewOverslideAmount: (Float) -> Unit
): Modifier = composed {
    val isLtr = LocalLayoutDirection.current == LayoutDirection.Ltr
    // These are read through updated state, so a new value or callback is used mid-gesture without
    // restarting the pointer coroutine, which only a change of isLtr restarts.
    val currentValue by rememberUpdatedState(value)
    val currentOnOverslide by rememberUpdatedState(onNewOverslideAmount)
    pointerInput(isLtr) {
        coroutineScope {
            awaitEachGesture {
                // This still sees a down that the slider has already consumed.
                awaitFirstDown(requireUnconsumed = false)
                var overslide = 0f
                do {
                    val event = awaitPointerEvent()
                    val change = event.changes.firstOrNull() ?: break
                    val width = size.width.toFloat()
                    val x = change.position.x
                    // The start is on the left in LTR and on the right in RTL.
                    val nearLeft = (currentValue < 0.5f) == isLtr
                    val beyond = when {
                        nearLeft && x < 0f -> x / width
                        !nearLeft && x > width -> (x - width) / width
                        else -> 0f
                    }
                    // The excess is eased here: 0.3 becomes 0.3 / 1.6 ≈ 0.19 and −1 becomes −1/3,
                    // and large drags approach ±0.5.
                    overslide = beyond / (1f + 2f * abs(beyond))
                    currentOnOverslide(overslide)
                } while (event.changes.any { it.pressed })
                // The spring is launched rather than awaited, so it runs while awaitEachGesture
                // waits for the next down; a zero amount needs no return.
                if (overslide != 0f) {
                    val release = Animatable(overslide)
                    launch {
                        release.animateTo(0f, spring()) { currentOnOverslide(this.value) }
                    }
                }
            }
        }
    }
}
