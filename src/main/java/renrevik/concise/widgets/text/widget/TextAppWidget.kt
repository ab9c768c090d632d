package renrevik.concise.widgets.text.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.state.GlanceStateDefinition
import renrevik.concise.widgets.text.model.TextAppWidgetStatusGlanceStateDefinition

object TextAppWidget : GlanceAppWidget() {

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            TextAppWidgetContent()
        }
    }

    /**
     * Widget state is read through this definition, so currentState<TextAppWidgetStatus>() inside
     * the content relies on it.
     */
    override val stateDefinition: GlanceStateDefinition<*> = TextAppWidgetStatusGlanceStateDefinition
}
