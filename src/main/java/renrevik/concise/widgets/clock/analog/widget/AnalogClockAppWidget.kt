package renrevik.concise.widgets.clock.analog.widget

import android.content.Context
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent

object AnalogClockAppWidget : GlanceAppWidget() {

    /**
     * Keys for per-widget Glance state: index keys pick entries in AnalogClockUtils, and color
     * keys hold ARGB ints.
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
