/*
 * Connects the system's widget broadcasts to TextAppWidget, which builds and renders the widget
 * content.
 */
package renrevik.concise.widgets.text.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class TextAppWidgetReceiver : GlanceAppWidgetReceiver() {

    override val glanceAppWidget: GlanceAppWidget = TextAppWidget

}
