/*
 * Routes app-widget system broadcasts to AnalogClockAppWidget, which Glance then uses to render
 * each widget instance.
 */
package renrevik.concise.widgets.clock.analog.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class AnalogClockAppWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget
        get() = AnalogClockAppWidget
}
