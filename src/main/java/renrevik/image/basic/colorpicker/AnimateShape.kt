/*
 * Animates between rounded shapes by interpolating each corner in pixels. animateShape keeps the
 * last two targets and a fraction from 0 to 1. CornerLerpShape turns them into an outline at draw
 * size, so percent corners and dp corners can be mixed.
 */
package renrevik.image.basic.colorpicker

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.tween
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.util.lerp

/**
 * Morphs the corners from the previous shape to targetValue whenever targetValue changes.
 */
@Composable
fun animateShape(
    targetValue: CornerBasedShape,
    animationSpec: AnimationSpec<Float> = tween(400)
): Shape {
    // from and to start equal and the fraction starts at 1, so the first composition returns the
    // target with no animation.
    var from by remember { mutableStateOf(targetValue) }
    var to by remember { mutableStateOf(targetValue) }
    val fraction = remember { Animatable(1f) }
    LaunchedEffect(targetValue) {
        // The guard makes a relaunch with an equal target do nothing. A new target arriving
        // mid-animation starts from the previous target, not from the shape shown at that moment.
        if (targetValue != to) {
            from = to
            to = targetValue
            // The effect restarts whenever targetValue changes, which cancels any running
            // animateTo. snapTo then resets the fraction before the new run.
            fraction.snapTo(0f)
            fraction.animateTo(1f, animationSpec)
        }
    }
    // Reading fraction.value here makes every animation frame recompose and return a new shape.
    return CornerLerpShape(from, to, fraction.value)
}

private class CornerLerpShape(
    private val from: CornerBasedShape,
    private val to: CornerBasedShape,
    private val fraction: Float
) : Shape {
    /**
     * Corners are resolved to pixels at the current size and then interpolated. Example: a 0 dp
     * corner going to 50% on a 100 px square, at fraction 0.5, gives lerp(0, 50, 0.5) = 25 px.
     */
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        fun corner(start: CornerSize, stop: CornerSize) =
            CornerSize(lerp(start.toPx(size, density), stop.toPx(size, density), fraction))
        return RoundedCornerShape(
            topStart = corner(from.topStart, to.topStart),
            topEnd = corner(from.topEnd, to.topEnd),
            bottomEnd = corner(from.bottomEnd, to.bottomEnd),
            bottomStart = corner(from.bottomStart, to.bottomStart)
        ).createOutline(size, layoutDirection, density)
    }
}
