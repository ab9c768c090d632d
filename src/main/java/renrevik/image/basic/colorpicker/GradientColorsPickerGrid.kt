/*
 * Draws a horizontally scrolling grid of preset gradient swatches taken from GradientColorsList,
 * and a tap on any swatch passes that swatch's colour list to onValueChange. The grid's height is
 * fixed from the row count and swatch size.
 */
package renrevik.image.basic.colorpicker

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyHorizontalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times

/**
 * count sets the number of rows, and each swatch is a square with sides of itemSizeDp.
 */
@Composable
fun GradientColorsPickerGrid(
    value: List<Color>,
    onValueChange: (List<Color>) -> Unit,
    modifier: Modifier = Modifier,
    count: Int = 1,
    itemSizeDp: Dp = 64.dp
) {
    // With count 2 and 64dp swatches the height is 2 × 64 + 16 × 1 = 144dp, while count 1 gives
    // exactly 64dp.
    LazyHorizontalGrid(
        rows = GridCells.Fixed(count),
        // Height of all rows plus the spacing between them
        modifier = modifier.height(count * itemSizeDp + 16.dp * (count - 1)),
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // Lists of three or more colours use linearGradient, which runs diagonally by default.
        // Shorter lists use horizontalGradient and run left to right.
        items(GradientColorsList) { colors ->
            Box(
                modifier = Modifier
                    .size(itemSizeDp, itemSizeDp)
                    .background(
                        if (colors.size >= 3) Brush.linearGradient(colors) else Brush.horizontalGradient(colors),
                        RoundedCornerShape(8.dp)
                    )
                    .clickable { onValueChange(colors) }
            )
        }
    }
}
