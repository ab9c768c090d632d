/*
 * Connects the system's widget broadcasts to the shared DaysAppWidget object, which renders the
 * widget.
 */
package renrevik.concise.widgets.days.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class DaysAppWidgetReceiver : GlanceAppWidgetReceiver()
{
    override val glanceAppWidget: GlanceAppWidget get() = DaysAppWidget
}
