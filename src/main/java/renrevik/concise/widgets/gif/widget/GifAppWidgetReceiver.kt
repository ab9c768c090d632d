/*
 * Receiver that links the Android app widget system to the GifAppWidget singleton.
 */
package renrevik.concise.widgets.gif.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

class GifAppWidgetReceiver : GlanceAppWidgetReceiver() {

    override val glanceAppWidget: GlanceAppWidget = GifAppWidget

}
