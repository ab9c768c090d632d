package renrevik.concise.widgets.todo.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.state.GlanceStateDefinition
import renrevik.concise.widgets.todo.model.TodoAppWidgetGlanceStateDefinition

object TodoAppWidget : GlanceAppWidget() {
    /**
     * The done callback reads and writes state through this same definition, so both share one
     * store.
     */
    override val stateDefinition: GlanceStateDefinition<*> = TodoAppWidgetGlanceStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent { 
            TodoAppWidgetContent()
        }
    }
}
