/*
 * Holds one widget's settings as a serializable value: the target time, background gradient
 * colors, the day count's text size and color, and a label with its color. Every field has a
 * default, so a bare constructor call gives a complete initial state. The day count and the date
 * text are worked out from the target time each time they are read.
 */
package renrevik.concise.widgets.days.model

import android.text.format.DateUtils
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import java.util.Calendar
import kotlin.math.ceil
import kotlinx.serialization.Serializable
import renrevik.concise.widgets.days.DaysDateFormat
import renrevik.image.basic.colorpicker.GradientColorsList

@Serializable
data class DaysAppWidgetData(
    val dateTimeInMillis: Long = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, 10)
    }.timeInMillis,
    val backColors: List<Int> = GradientColorsList.first().map { it.toArgb() },
    val daysTextSize: Float = 64f,
    val daysTextColor: Int = Color.White.toArgb(),
    val nameText: String = "XX纪念日",
    val nameTextColor: Int = Color.White.toArgb(),
) {
    // This has no backing field, so it is never serialized and is recomputed against the clock on
    // every read; 2.5 days past gives ceil(-2.5) = -2.
    val distanceDays: Int
        get() {
            val nowTimeInMillis = Calendar.getInstance().timeInMillis
            // Rounding up makes 1.5 days ahead show 2, and less than a full day past show 0.
            return ceil((dateTimeInMillis - nowTimeInMillis) / DateUtils.DAY_IN_MILLIS.toFloat()).toInt()
        }
    val dateText: String
        get() = DaysDateFormat.format(dateTimeInMillis)
}
