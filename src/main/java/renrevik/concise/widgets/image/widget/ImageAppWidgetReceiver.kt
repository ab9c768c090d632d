/*
 * Connects the system's widget broadcasts to ImageAppWidget, which handles rendering and deletion.
 */
package renrevik.concise.widgets.image.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class ImageAppWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = ImageAppWidget
}
