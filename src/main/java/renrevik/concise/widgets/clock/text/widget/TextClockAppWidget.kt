/*
 * Renders a home-screen widget with separate hour and minute text clocks, styled from per-widget
 * Glance preference state. provideGlance hands rendering to TextClockAppWidgetContent, which reads
 * a text size and six ARGB colors from currentState and substitutes defaults for any unset key. It
 * then inflates an XML layout as RemoteViews, tints drawable icons and attaches them to analog
 * clock views. The public keys are how other code writes these settings into a widget's state.
 */
package renrevik.concise.widgets.clock.text.widget

import android.content.Context
import android.graphics.drawable.Icon
import android.util.TypedValue
import android.widget.RemoteViews
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.LocalContext
import androidx.glance.appwidget.AndroidRemoteViews
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.currentState
import renrevik.concise.widgets.R

object TextClockAppWidget : GlanceAppWidget() {
    /**
     * The name strings are what gets persisted, so renaming one leaves earlier saved values
     * unread.
     */
    val TEXT_SIZE = floatPreferencesKey(name = "text_size")
    val HOUR_BACK_COLOR = intPreferencesKey(name = "hour_back_color")
    val HOUR_HAND_COLOR = intPreferencesKey(name = "hour_hand_color")
    val HOUR_TEXT_COLOR = intPreferencesKey(name = "hour_text_color")
    val MINUTE_BACK_COLOR = intPreferencesKey(name = "minute_back_color")
    val MINUTE_HAND_COLOR = intPreferencesKey(name = "minute_hand_color")
    val MINUTE_TEXT_COLOR = intPreferencesKey(name = "minute_text_color")

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            TextClockAppWidgetContent()
        }
    }
}

@Composable
private fun TextClockAppWidgetContent() {
    val context = LocalContext.current
    // Each unset key falls back to its default, so an unconfigured widget shows 42sp white text
    // and white hands over black backs.
    val textSize = currentState(key = TextClockAppWidget.TEXT_SIZE) ?: 42f
    val hourBackColor =
        currentState(key = TextClockAppWidget.HOUR_BACK_COLOR) ?: Color.Black.toArgb()
    val hourHandColor =
        currentState(key = TextClockAppWidget.HOUR_HAND_COLOR) ?: Color.White.toArgb()
    val hourTextColor =
        currentState(key = TextClockAppWidget.HOUR_TEXT_COLOR) ?: Color.White.toArgb()
    val minuteBackColor =
        currentState(key = TextClockAppWidget.MINUTE_BACK_COLOR) ?: Color.Black.toArgb()
    val minuteHandColor =
        currentState(key = TextClockAppWidget.MINUTE_HAND_COLOR) ?: Color.White.toArgb()
    val minuteTextColor =
        currentState(key = TextClockAppWidget.MINUTE_TEXT_COLOR) ?: Color.White.toArgb()
    val remoteViews = RemoteViews(
        context.packageName,
        R.layout.text_clock_app_widget
    ).apply {
        // Both text clocks share one size, read as sp so it scales with the user's font setting.
        setTextViewTextSize(R.id.hourTextClock, TypedValue.COMPLEX_UNIT_SP, textSize)
        setTextViewTextSize(R.id.minuteTextClock, TypedValue.COMPLEX_UNIT_SP, textSize)
        // Each Icon is tinted before it is handed to setIcon, so the RemoteViews carries the
        // colored drawable.
        val hourBackIcon = Icon.createWithResource(context, R.drawable.clock_face_original_blue).apply {
            setTint(hourBackColor)
        }
        val hourHandIcon = Icon.createWithResource(context, R.drawable.second).apply {
            setTint(hourHandColor)
        }
        // setIcon calls the named setter on the target view by reflection, so each string must
        // exactly match a setter that AnalogClock exposes.
        setIcon(R.id.hourSecondAnalogClock, "setSecondHand", hourBackIcon)
        setIcon(R.id.hourHourAnalogClock, "setHourHand", hourHandIcon)
        setTextColor(R.id.hourTextClock, hourTextColor)

        val minuteBackIcon = Icon.createWithResource(context, R.drawable.formal_blue).apply {
            setTint(minuteBackColor)
        }
        val minuteHandIcon = Icon.createWithResource(context, R.drawable.second).apply {
            setTint(minuteHandColor)
        }
        setIcon(R.id.minuteSecondAnalogClock, "setSecondHand", minuteBackIcon)
        setIcon(R.id.minuteMinuteAnalogClock, "setMinuteHand", minuteHandIcon)
        setTextColor(R.id.minuteTextClock, minuteTextColor)
    }
    // Wraps the platform RemoteViews so it can be emitted inside Glance composition.
    AndroidRemoteViews(remoteViews)
}
