/*
 * Wraps CustomSlider and CustomRangeSlider in themed composables that animate the shown value,
 * draw a shaped thumb and use a 38dp track. In the single-value slider, the track hands a callback
 * to trackOverslide. That callback writes four remembered states (pivot, X and Y scale, X
 * translation), and the graphicsLayer on the outer modifier reads them, so the whole slider is
 * stretched and shifted. The range slider's layer reads the same kind of state, which stays at its
 * initial values there. Both sliders turn SliderColors into CustomSliderColors with toCustom, and
 * the range slider animates its two ends through animateFloatingRangeAsState.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package renrevik.common.basic.widget

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.background
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.indication
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import renrevik.common.basic.extension.trackOverslide
import renrevik.common.basic.widget.custom_slider.CustomRangeSlider
import renrevik.common.basic.widget.custom_slider.CustomSliderColors
import renrevik.common.basic.widget.custom_slider.CustomSliderDefaults
import renrevik.common.basic.widget.custom_slider.CustomSlider
import renrevik.common.basic.widget.custom_slider.materialStarShape

/**
 * The default colors read MaterialTheme and other composable defaults, so they resolve in the
 * caller's composition. The incoming value is animated twice: a 100ms tween positions the slider,
 * and a default spring drives the thumb's rotation and the track's fraction. withPadding adds 6dp
 * on each horizontal side.
 */
@Composable
fun RenrevikSlider(
    value: Float,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: SliderColors = SliderDefaults.colors(
        activeTickColor = MaterialTheme.colorScheme.inverseSurface,
        inactiveTickColor = MaterialTheme.colorScheme.surface,
        activeTrackColor = MaterialTheme.colorScheme.primary,
        inactiveTrackColor = SwitchDefaults.colors().disabledCheckedTrackColor,
        disabledActiveTrackColor = SliderDefaults.colors().disabledActiveTrackColor,
        thumbColor = MaterialTheme.colorScheme.onPrimaryContainer,
        disabledThumbColor = SliderDefaults.colors().disabledThumbColor,
    ),
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    thumbShape: Shape = materialStarShape,
    onValueChange: (Float) -> Unit,
    onValueChangeFinished: (() -> Unit)? = null,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
    withPadding: Boolean = true
) {
    // Fades the thumb between its enabled and disabled colors whenever enabled flips.
    val thumbColor by animateColorAsState(if (enabled) colors.thumbColor else colors.disabledThumbColor)

    // This spring-animated copy feeds only the fraction computations in the thumb and track
    // lambdas, never the position passed to CustomSlider.
    val animatedValue by animateFloatAsState(value)

    // These states are written only by onOverslide and read inside the graphicsLayer block, so a
    // change updates the layer's transform.
    var scaleXState by remember { mutableFloatStateOf(1f) }
    var scaleYState by remember { mutableFloatStateOf(1f) }
    var translateXState by remember { mutableFloatStateOf(0f) }
    // The pivot is set outside the slider's bounds (X fraction 2 or -1), so scaling also slides
    // the content toward one end.
    var transformOriginState by remember { mutableStateOf(TransformOrigin.Center) }

    // The short tween makes the slider position follow value closely, while the spring copy above
    // can lag behind or overshoot.
    val floatValue by animateFloatAsState(value, tween(100))

    CustomSlider(
        value = floatValue,
        onValueChange = onValueChange,
        modifier = modifier
            .graphicsLayer {
                transformOrigin = transformOriginState
                scaleX = scaleXState
                scaleY = scaleYState
                // Pixel offset computed in onOverslide from overslide times 24dp.
                translationX =translateXState
            }
            .then(if (withPadding) Modifier.padding(horizontal = 6.dp) else Modifier),
        enabled = enabled,
        onValueChangeFinished = onValueChangeFinished,
        colors = colors.toCustom(),
        interactionSource = interactionSource,
        steps = steps,
        thumb = { sliderState ->
            val fraction by remember {
                // Maps the animated value to 0..1 across the slider's range. For example, a range
                // of 0..10 and a value of 2.5 give 0.25. The rotation below then turns the thumb
                // 1080 degrees over the full range, so 0.25 gives 270 degrees.
                derivedStateOf {
                    (animatedValue - sliderState.valueRange.start) / (sliderState.valueRange.endInclusive - sliderState.valueRange.start)
                }
            }
            Spacer(
                modifier = Modifier
                    .zIndex(100f)
                    .rotate(fraction * 1080f)
                    .size(26.dp)
                    .indication(
                        interactionSource = interactionSource,
                        indication = ripple(bounded = false, radius = 24.dp)
                    )
                    .hoverable(interactionSource = interactionSource)
                    .background(color = thumbColor, shape = thumbShape)
            )
        },
        track = { sliderState ->
            val fraction by remember {
                // Same mapping as the thumb's. The onOverslide lambda reads it through its State
                // delegate, so it sees the current fraction even though it is remembered only by
                // direction and density.
                derivedStateOf {
                    (animatedValue - sliderState.valueRange.start) / (sliderState.valueRange.endInclusive - sliderState.valueRange.start)
                }
            }
            val density = LocalDensity.current
            val layoutDirection = LocalLayoutDirection.current
            val isLtr = layoutDirection == LayoutDirection.Ltr
            // Stretches and shifts the whole slider while the track is dragged past its ends
            val onOverslide: (Float) -> Unit = remember(isLtr, density) {
                { overslide: Float ->
                    transformOriginState = TransformOrigin(
                        pivotFractionX = if (isLtr) {
                            // In left-to-right layout, the first half of the range puts the pivot
                            // two widths from the left edge and the second half puts it one width
                            // left of the start. Right-to-left swaps these values so the pivot
                            // mirrors with the track.
                            if (fraction < 0.5f) 2f else -1f
                        } else {
                            if (fraction < 0.5f) -1f else 2f
                        },
                        pivotFractionY = 0.5f,
                    )
                    // In the first half, a positive overslide thickens and slightly narrows the
                    // slider; otherwise the signs flip. With overslide 0.2, the first branch gives
                    // scaleY 1.1 and scaleX 0.9995, and the second gives scaleY 0.9 and scaleX
                    // 1.0005.
                    if (fraction in 0f..0.5f) {
                        scaleYState = 1f + overslide / 2f
                        scaleXState = 1f - 0.0025f * overslide
                    } else {
                        scaleYState = 1f - overslide / 2f
                        scaleXState = 1f + 0.0025f * overslide
                    }
                    // 24dp is converted with the current density. For example, overslide 0.5 at
                    // density 2 gives 0.5 × 48 = 24px.
                    translateXState = overslide * with(density) { 24.dp.toPx() }
                }
            }
            CustomSliderDefaults.Track(
                modifier = Modifier.trackOverslide(fraction, onOverslide),
                sliderState = sliderState,
                colors = colors.toCustom(),
                enabled = enabled,
                trackHeight = 38.dp
            )
        },
        valueRange = valueRange,
    )
}

/**
 * Every parameter except withPadding must be given by the caller. Unlike the single slider, its
 * thumbs use LocalIndication and do not rotate. Each thumb binds hover and indication to its own
 * interaction source, so the two ends react separately.
 */
@Composable
fun RenrevikRangeSlider(
    value: ClosedFloatingPointRange<Float>,
    enabled: Boolean,
    colors: SliderColors,
    startInteractionSource: MutableInteractionSource,
    endInteractionSource: MutableInteractionSource,
    thumbShape: Shape,
    modifier: Modifier,
    onValueChange: (ClosedFloatingPointRange<Float>) -> Unit,
    onValueChangeFinished: (() -> Unit)?,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int,
    withPadding: Boolean = true
) {
    // Fades between the enabled and disabled thumb colors, as in the single slider.
    val thumbColor by animateColorAsState(if (enabled) colors.thumbColor else colors.disabledThumbColor)

    // Nothing in this function assigns these, so the layer keeps scale 1, zero translation and a
    // centred pivot.
    var scaleXState by remember { mutableFloatStateOf(1f) }
    var scaleYState by remember { mutableFloatStateOf(1f) }
    var translateXState by remember { mutableFloatStateOf(0f) }
    var transformOriginState by remember { mutableStateOf(TransformOrigin.Center) }

    // Both ends are spring-animated separately before reaching CustomRangeSlider, so a
    // programmatic change moves each thumb smoothly.
    CustomRangeSlider(
        value = animateFloatingRangeAsState(value).value,
        onValueChange = onValueChange,
        modifier = modifier
            .graphicsLayer {
                transformOrigin = transformOriginState
                scaleX = scaleXState
                scaleY = scaleYState
                translationX =translateXState
            }
            .then(if (withPadding) Modifier.padding(horizontal = 6.dp) else Modifier),
        enabled = enabled,
        valueRange = valueRange,
        onValueChangeFinished = onValueChangeFinished,
        colors = colors.toCustom(),
        startInteractionSource = startInteractionSource,
        endInteractionSource = endInteractionSource,
        startThumb = {
            Spacer(
                modifier = Modifier
                    .zIndex(100f)
                    .size(26.dp)
                    .indication(
                        interactionSource = startInteractionSource,
                        indication = LocalIndication.current
                    )
                    .hoverable(interactionSource = startInteractionSource)
                    .background(color = thumbColor, shape = thumbShape)
            )
        },
        endThumb = {
            Spacer(
                modifier = Modifier
                    .zIndex(100f)
                    .size(26.dp)
                    .indication(
                        interactionSource = endInteractionSource,
                        indication = LocalIndication.current
                    )
                    .hoverable(interactionSource = endInteractionSource)
                    .background(color = thumbColor, shape = thumbShape)
            )
        },
        track = { sliderState ->
            CustomSliderDefaults.Track(
                sliderState = sliderState,
                colors = colors.toCustom(),
                enabled = enabled,
                trackHeight = 38.dp
            )
        },
        steps = steps
    )
}

/**
 * Copies all ten SliderColors fields one-to-one. Both sliders call it at each recomposition, both
 * for the slider itself and again inside each track lambda.
 */
fun SliderColors.toCustom(): CustomSliderColors = CustomSliderColors(
    thumbColor = thumbColor,
    activeTrackColor = activeTrackColor,
    activeTickColor = activeTickColor,
    inactiveTrackColor = inactiveTrackColor,
    inactiveTickColor = inactiveTickColor,
    disabledThumbColor = disabledThumbColor,
    disabledActiveTrackColor = disabledActiveTrackColor,
    disabledActiveTickColor = disabledActiveTickColor,
    disabledInactiveTrackColor = disabledInactiveTrackColor,
    disabledInactiveTickColor = disabledInactiveTickColor
)

/**
 * Returns a State whose range is rebuilt from the current animated start and end. A change in the
 * target range animates both ends with the same spec.
 */
@Composable
fun animateFloatingRangeAsState(
    range: ClosedFloatingPointRange<Float>,
    spec: AnimationSpec<Float> = spring()
): State<ClosedFloatingPointRange<Float>> {
    // Each end gets its own animation, so the two ends can move at different speeds when they
    // travel different distances.
    val start = animateFloatAsState(range.start, spec)
    val end = animateFloatAsState(range.endInclusive, spec)
    // Keyed on the two animation State objects, so the derived state is kept across recompositions
    // and rebuilt only if those objects change.
    return remember(start, end) {
        derivedStateOf { start.value..end.value }
    }
}
