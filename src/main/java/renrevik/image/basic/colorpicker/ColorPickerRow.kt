/*
 * Shows a horizontally scrolling row of color swatches, led by a custom entry that opens a picker
 * sheet, and reports each chosen color through onValueChange. The caller owns the selected value,
 * while the row keeps only customColor, set after a pick from the sheet, and a flag for whether
 * the sheet is open. Tapping a preset sends it up and clears customColor, while a sheet pick sends
 * it up and stores it, so the custom entry and a preset are never active together. An active
 * swatch shrinks to 0.7, turns 45 degrees and moves to 8 dp corners over 400 ms.
 */
package renrevik.image.basic.colorpicker

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.rounded.DoneAll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import renrevik.image.basic.extension.withTransparentBackground

/**
 * Palette used when the caller passes no colors, built once on first access; all 24 entries have
 * alpha 0xFF, so none of them gets the transparent backdrop.
 */
val DefaultsColorList: List<Color> by lazy {
    listOf(
        Color(0xFFF8130D),
        Color(0xFFB8070D),
        Color(0xFF7A000B),
        Color(0xFF8A3A00),
        Color(0xFFFF7900),
        Color(0xFFFCF721),
        Color(0xFFF8DF09),
        Color(0xFFC0DC18),
        Color(0xFF88DD20),
        Color(0xFF07DDC3),
        Color(0xFF01A0A3),
        Color(0xFF59CBF0),
        Color(0xFF005FFF),
        Color(0xFFFA64E1),
        Color(0xFFFC50A6),
        Color(0xFFD7036A),
        Color(0xFFDB94FE),
        Color(0xFFB035F8),
        Color(0xFF7B2BEC),
        Color(0xFF022B6D),
        Color(0xFFFFFFFF),
        Color(0xFF768484),
        Color(0xFF333333),
        Color(0xFF000000)
    )
}


/**
 * Presets are matched to value by equality, so a value equal to none of them leaves every preset
 * inactive.
 */
@Composable
fun ColorPickerRow(
    value: Color,
    onValueChange: (Color) -> Unit,
    modifier: Modifier = Modifier,
    colors: List<Color> = DefaultsColorList
) {
    // Half of this side, 21 dp, is the corner radius of an inactive swatch, which makes it a
    // circle on the 42 dp box.
    val size = 42.dp

    // Kept only while the row stays in composition; null means the current selection did not come
    // from the sheet.
    val customColor = remember { mutableStateOf<Color?>(null) }
    val openColorPickerSheet = remember { mutableStateOf(false) }

    LazyRow(
        modifier = modifier.height(64.dp),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Custom color entry, opens the color picker sheet
        item {
            // Falls back to the theme's primary color until the sheet has supplied a color.
            val color = customColor.value ?: MaterialTheme.colorScheme.primary
            val active = customColor.value != null

            val shape = animateShape(if (active) RoundedCornerShape(8.dp) else RoundedCornerShape(size / 2))

            val colorScale = animateFloatAsState(
                targetValue = if (active) 0.7f else 1f,
                animationSpec = tween(400),
                label = "scale"
            )
            val colorRotate = animateFloatAsState(
                targetValue = if (active) 45f else 0f,
                animationSpec = tween(400),
                label = "rotate"
            )

            // Scale and rotate come before background, so the drawn shape is transformed, and clip
            // follows background so the click feedback stays inside the shape.
            Box(
                modifier = Modifier
                    .size(size)
                    .aspectRatio(1f)
                    .scale(colorScale.value)
                    .rotate(colorRotate.value)
                    .background(color, shape)
                    .clip(shape)
                    .clickable {
                        openColorPickerSheet.value = true
                    },
                contentAlignment = Alignment.Center
            ) {
                // Turning the icon by -45 degrees against the box's +45 keeps the palette glyph
                // upright while the swatch is tilted.
                val iconRotate = animateFloatAsState(
                    targetValue = if (active) -45f else 0f,
                    animationSpec = tween(400),
                    label = "iconRotate"
                )
                val icon = Icons.Default.Palette
                val iconTint = inverse(color) { if (it) 0.8f else 0.5f }

                Icon(
                    imageVector = icon,
                    contentDescription = null,
                    modifier = Modifier
                        .size(32.dp)
                        .background(color.copy(alpha = 1f), shape)
                        .padding(4.dp)
                        .rotate(iconRotate.value),
                    tint = iconTint
                )
            }
        }

        // Requiring customColor to be null stops a preset from lighting up when a sheet pick
        // equals it; picking 0xFFF8130D in the sheet, for example, makes value equal the first
        // preset, yet only the custom entry is active.
        items(colors) { color ->
            val active = value == color && customColor.value == null

            val shape = animateShape(if (active) RoundedCornerShape(8.dp) else RoundedCornerShape(size / 2))

            val colorScale = animateFloatAsState(
                targetValue = if (active) 0.7f else 1f,
                animationSpec = tween(400),
                label = "scale"
            )
            val colorRotate = animateFloatAsState(
                targetValue = if (active) 45f else 0f,
                animationSpec = tween(400),
                label = "rotate"
            )

            Box(
                modifier = Modifier
                    .size(size)
                    .aspectRatio(1f)
                    .scale(colorScale.value)
                    .rotate(colorRotate.value)
                    .background(color, shape)
                    .clip(shape)
                    .clickable {
                        // Clearing customColor after notifying returns the custom entry to its
                        // primary-colored circle and lets the tapped preset become active.
                        onValueChange(color)
                        customColor.value = null
                    }
                    .then(if (color.alpha == 0f) Modifier.withTransparentBackground() else Modifier),
                contentAlignment = Alignment.Center
            ) {
                // Counter-rotation against the box keeps the checkmark upright while the swatch is
                // turned 45 degrees.
                val iconRotate = animateFloatAsState(
                    targetValue = if (active) -45f else 0f,
                    animationSpec = tween(400),
                    label = "rotate"
                )
                // The checkmark is composed only on the active swatch and animates in and out as
                // selection moves.
                AnimatedVisibility(visible = active) {
                    val iconTint = inverse(color) { if (it) 0.8f else 0.5f }
                    Icon(
                        imageVector = Icons.Rounded.DoneAll,
                        contentDescription = null,
                        modifier = Modifier
                            .size(24.dp)
                            .rotate(iconRotate.value),
                        tint = iconTint
                    )
                }
            }
        }
    }

    // The sheet exists only while the flag is set; dismissing clears it, and each sheet pick both
    // reports the color and records it as custom, which deactivates every preset.
    if (openColorPickerSheet.value) {
        ColorPickerSheet(
            value = value,
            onValueChange = {
                onValueChange(it)
                customColor.value = it
            },
            onDismiss = { openColorPickerSheet.value = false }
        )
    }
}
