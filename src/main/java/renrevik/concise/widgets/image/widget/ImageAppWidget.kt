package renrevik.concise.widgets.image.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.SizeMode
import androidx.glance.state.GlanceStateDefinition

object ImageAppWidget : GlanceAppWidget() {
    override val stateDefinition: GlanceStateDefinition<*> = ImageWidgetGlanceStateDefinition
    /**
     * Exact mode composes for the widget's real size, so LocalSize below matches the space the
     * image fills.
     */
    override val sizeMode: SizeMode = SizeMode.Exact
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent { ImageAppWidgetContent() }
    }

    /**
     * Stops the scheduled work for a removed widget instance.
     */
    override suspend fun onDelete(context: Context, glanceId: GlanceId) {
        ImageWidgetWork.cancel(context, glanceId)
    }
}
