/*
 * Persisted settings of one text widget, stored as JSON.
 */
package renrevik.concise.widgets.text.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import kotlinx.serialization.Serializable

/**
 * Defaults make the no-argument instance the starting state and let absent JSON keys decode to
 * these values.
 */
@Serializable
data class TextAppWidgetStatus(
    val cache: String = "",
    val text: String = "",
    val backColors: List<Int> = listOf(Color.Transparent.toArgb()),
    val textSize: Float = 24f,
    val textColor: Int = Color.Black.toArgb(),
    val textFontIndex: Int = -1,
)
