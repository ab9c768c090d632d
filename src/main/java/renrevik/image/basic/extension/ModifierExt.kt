/*
 * Fills the area white, then paints grey 6 dp squares on every second cell, shifting odd rows by
 * one cell so the squares alternate.
 */
package renrevik.image.basic.extension

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Draws a grey and white checkerboard behind the content, the usual sign of a transparent colour.
 */
fun Modifier.withTransparentBackground(): Modifier = drawBehind {
    val cell = 6.dp.toPx()
    drawRect(Color.White)
    var row = 0
    var y = 0f
    while (y < size.height) {
        // Example with a 6 px cell: row 0 paints at x = 0, 12, 24 and row 1 at x = 6, 18, 30.
        // Squares at the right or bottom edge can reach past the bounds.
        var x = if (row % 2 == 0) 0f else cell
        while (x < size.width) {
            drawRect(Color(0xFFCCCCCC), topLeft = Offset(x, y), size = Size(cell, cell))
            x += cell * 2
        }
        y += cell
        row++
    }
}
