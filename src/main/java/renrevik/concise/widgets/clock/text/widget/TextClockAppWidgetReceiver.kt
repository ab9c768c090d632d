/*
 * Receives the widget broadcasts and returns the TextClockAppWidget singleton for Glance to
 * render.
 */
package renrevik.concise.widgets.clock.text.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class TextClockAppWidgetReceiver : GlanceAppWidgetReceiver() {

    override val glanceAppWidget: GlanceAppWidget
        get() = TextClockAppWidget
}
