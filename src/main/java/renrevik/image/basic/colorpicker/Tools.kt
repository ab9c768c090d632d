/*
 * Colour helpers: inverse lightens a colour by passing it through blend toward white.
 */
package renrevik.image.basic.colorpicker

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.graphics.ColorUtils

/**
 * Mixes each ARGB channel linearly, so a fraction of 0 returns this colour and 1 returns the other
 * colour.
 */
fun Color.blend(
    color: Color,
    fraction: Float = 0.2f
): Color = Color(ColorUtils.blendARGB(this.toArgb(), color.toArgb(), fraction))

@Composable
fun inverse(color: Color, function: (Boolean) -> Float = { 0.5f }): Color =
    color.blend(Color.White, function(true))
