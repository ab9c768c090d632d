package renrevik.concise.widgets.days.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.state.GlanceStateDefinition
import renrevik.concise.widgets.days.model.DaysAppWidgetGlanceStateDefinition

object DaysAppWidget : GlanceAppWidget()
{
    /**
     * LocalState in the content is read through this definition, so the cast to DaysAppWidgetData
     * depends on it.
     */
    override val stateDefinition: GlanceStateDefinition<*> get() = DaysAppWidgetGlanceStateDefinition

    override suspend fun provideGlance(context: Context, id: GlanceId)
    {
        provideContent()
        {
            DaysAppWidgetContent()
        }
    }
}
