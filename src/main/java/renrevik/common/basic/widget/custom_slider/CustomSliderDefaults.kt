/*
 * Holds a slider colour set that mirrors Material3's SliderColors field for field, plus track
 * helpers that draw Material3's default track at a chosen height with those colours. Thumbs are
 * left to the caller.
 */
package renrevik.common.basic.widget.custom_slider

import androidx.compose.foundation.layout.height
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.RangeSliderState
import androidx.compose.material3.SliderColors
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.SliderState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * It is marked immutable and compared by value as a data class, so passing an equal set lets
 * Compose skip work that depends on it.
 */
@Immutable
data class CustomSliderColors(
    val thumbColor: Color,
    val activeTrackColor: Color,
    val activeTickColor: Color,
    val inactiveTrackColor: Color,
    val inactiveTickColor: Color,
    val disabledThumbColor: Color,
    val disabledActiveTrackColor: Color,
    val disabledActiveTickColor: Color,
    val disabledInactiveTrackColor: Color,
    val disabledInactiveTickColor: Color
) {
    /**
     * Builds a new SliderColors on every call, passing each field through under the same name.
     */
    fun toSliderColors(): SliderColors = SliderColors(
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
}

object CustomSliderDefaults {

    /**
     * Material3's track drawn trackHeight tall: the outer height wins over the track's own one.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Track(
        sliderState: SliderState,
        modifier: Modifier = Modifier,
        colors: CustomSliderColors,
        enabled: Boolean = true,
        trackHeight: Dp = 16.dp
    ) {
        // The height is appended after the caller's modifier, so a height the caller has already
        // set comes first and wins over trackHeight; otherwise the 16 dp default applies.
        SliderDefaults.Track(
            sliderState = sliderState,
            modifier = modifier.height(trackHeight),
            enabled = enabled,
            colors = colors.toSliderColors()
        )
    }

    /**
     * This is the range overload, chosen by the RangeSliderState argument, and it keeps the same
     * sizing rule as the single-value track.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Track(
        sliderState: RangeSliderState,
        modifier: Modifier = Modifier,
        colors: CustomSliderColors,
        enabled: Boolean = true,
        trackHeight: Dp = 16.dp
    ) {
        SliderDefaults.Track(
            rangeSliderState = sliderState,
            modifier = modifier.height(trackHeight),
            enabled = enabled,
            colors = colors.toSliderColors()
        )
    }
}
