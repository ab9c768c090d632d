/*
 * Renders the analog clock home-screen widget by filling a RemoteViews layout from per-widget
 * preference state. The widget object defines six int keys and hands composition to
 * AnalogClockAppWidgetContent. That function reads each key with currentState, resolves the
 * indices through AnalogClockUtils, then sets drawables and tints on the layout's views. Missing
 * indices fall back to the first entry of each list, and missing colors fall back to white, black
 * and black.
 */
package renrevik.concise.widgets.clock.analog.widget

import android.content.Context
import android.graphics.drawable.Icon
import android.widget.RemoteViews
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.LocalContext
import androidx.glance.appwidget.AndroidRemoteViews
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.currentState
import renrevik.concise.widgets.R
import renrevik.concise.widgets.clock.analog.model.AnalogClockUtils

object AnalogClockAppWidget : GlanceAppWidget() {

    /**
     * Index keys pick an entry from the AnalogClockUtils lists. Color keys hold ARGB ints used as
     * color filters or icon tints.
     */
    val BACK_INDEX = intPreferencesKey("back_index")
    val BACK_COLOR = intPreferencesKey("back_color")
    val NUMBERS_INDEX = intPreferencesKey("numbers_index")
    val NUMBERS_COLOR = intPreferencesKey("numbers_color")
    val HANDS_INDEX = intPreferencesKey("hands_index")
    val HANDS_COLOR = intPreferencesKey("hands_color")

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            AnalogClockAppWidgetContent()
        }
    }
}

@Composable
internal fun AnalogClockAppWidgetContent() {
    val context = LocalContext.current

    val back = AnalogClockUtils.getBack(currentState(AnalogClockAppWidget.BACK_INDEX))
    val backColor = currentState(AnalogClockAppWidget.BACK_COLOR) ?: Color.White.toArgb()

    val numeral = AnalogClockUtils.getNumeral(currentState(AnalogClockAppWidget.NUMBERS_INDEX))
    val numbersColor = currentState(AnalogClockAppWidget.NUMBERS_COLOR) ?: Color.Black.toArgb()

    val hands = AnalogClockUtils.getHands(currentState(AnalogClockAppWidget.HANDS_INDEX))
    val handsColor = currentState(AnalogClockAppWidget.HANDS_COLOR) ?: Color.Black.toArgb()

    val rv = RemoteViews(context.packageName, R.layout.analog_clock_app_widget)

    // Background
    if (backColor == Color.Transparent.toArgb()) {
        // Used when the stored background color equals Color.Transparent's ARGB value. In that
        // case the selected back and its color filter are skipped. Any other color tints the
        // chosen back.
        rv.setImageViewResource(R.id.background, R.drawable.analog_stock_transparent)
    } else {
        rv.setImageViewResource(R.id.background, back)
        rv.setInt(R.id.background, "setColorFilter", backColor)
    }

    // Numbers
    rv.setImageViewResource(R.id.analog_numeral_image, numeral)
    rv.setInt(R.id.analog_numeral_image, "setColorFilter", numbersColor)

    // Hands
    rv.setIcon(R.id.calendar_analog, "setHourHand", Icon.createWithResource(context, hands.hourHand).setTint(handsColor))
    // All three hands get the same handsColor tint. The setter methods are called on
    // R.id.calendar_analog by name, so that view must expose them.
    rv.setIcon(R.id.calendar_analog, "setMinuteHand", Icon.createWithResource(context, hands.minuteHand).setTint(handsColor))
    rv.setIcon(R.id.calendar_analog, "setSecondHand", Icon.createWithResource(context, hands.secondHand).setTint(handsColor))

    // Wraps the configured RemoteViews so that Glance shows it as the widget's entire content.
    AndroidRemoteViews(rv)
}
