/*
 * Shows a bottom sheet with a live swatch and sliders for hue, saturation and brightness. The
 * starting colour is split into HSV once, and each slider writes its own state. The swatch and the
 * confirm button both use the colour rebuilt from those three values. Nothing is reported until
 * confirm, so dismissing the sheet drops the edits.
 */
package renrevik.image.basic.colorpicker

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.dp

/**
 * Picks any colour by hue, saturation and brightness, starting from value; the confirm button
 * reports the colour and closes the sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ColorPickerSheet(
    value: Color,
    onValueChange: (Color) -> Unit,
    onDismiss: () -> Unit
) {
    // colorToHSV fills hue in 0..360 and saturation and value in 0..1, which match the slider
    // ranges. remember has no key, so later changes to value are ignored while the sheet stays
    // composed.
    val hsv = remember { FloatArray(3).also { android.graphics.Color.colorToHSV(value.toArgb(), it) } }
    var hue by remember { mutableFloatStateOf(hsv[0]) }
    var saturation by remember { mutableFloatStateOf(hsv[1]) }
    var brightness by remember { mutableFloatStateOf(hsv[2]) }
    // Rebuilt on each recomposition. Example: hue 120, saturation 1, brightness 1 gives pure
    // green. Color.hsv uses full alpha, so the alpha of value is not carried over.
    val color = Color.hsv(hue, saturation, brightness)

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .background(color, RoundedCornerShape(16.dp))
            )
            Text("色相")
            // Hue uses 0..360; the other two sliders keep the default range of 0..1.
            Slider(value = hue, onValueChange = { hue = it }, valueRange = 0f..360f)
            Text("饱和度")
            Slider(value = saturation, onValueChange = { saturation = it })
            Text("亮度")
            Slider(value = brightness, onValueChange = { brightness = it })
            // Confirm reports the colour first and then dismisses, so the caller has the colour
            // before the sheet closes.
            Button(
                onClick = {
                    onValueChange(color)
                    onDismiss()
                },
                modifier = Modifier.align(Alignment.End),
                content = ColorPickerSheetConfirmLambda
            )
        }
    }
}
