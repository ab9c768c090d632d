@file:JvmName("BasicAppWidgetConfigActivityKt")

package renrevik.concise.widgets.basic

import android.appwidget.AppWidgetManager
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import renrevik.concise.widgets.ConciseWidgetsRoutes

const val INTENT_KEY_WIDGET_ID = "widget_id"
const val INTENT_KEY_WIDGET_TYPE = "widget_type"

private fun widgetTypeIdToRoute(
    widgetType: WidgetType,
    widgetId: Int
): ConciseWidgetsRoutes {
    // Exhaustive when, so a new WidgetType will not compile until it gets a route.
    return when (widgetType) {
        WidgetType.IMAGE -> ConciseWidgetsRoutes.Image(widgetId)
        WidgetType.GIF -> ConciseWidgetsRoutes.Gif(widgetId)
        WidgetType.ANALOG_CLOCK -> ConciseWidgetsRoutes.AnalogClock(widgetId)
        WidgetType.TEXT_CLOCK -> ConciseWidgetsRoutes.TextClock(widgetId)
        WidgetType.DAYS -> ConciseWidgetsRoutes.Days(widgetId)
        WidgetType.TODO -> ConciseWidgetsRoutes.Todo(widgetId)
        WidgetType.TEXT -> ConciseWidgetsRoutes.Text(widgetId)
    }
}

@Composable
fun ConciseAppWidgetConfigAction(
    onRoute: suspend (ConciseWidgetsRoutes) -> Unit
) {
    val activity = LocalActivity.current

    LaunchedEffect(activity) {
        if (activity == null) {
            return@LaunchedEffect
        }

        val intent = activity.intent ?: return@LaunchedEffect

        // Read the widget type name from the intent and convert to the enum
        val widgetTypeName = intent.getStringExtra(INTENT_KEY_WIDGET_TYPE)
        // valueOf throws on an unknown name rather than returning null.
        val widgetType = widgetTypeName?.let { WidgetType.valueOf(it) }
        val widgetId = intent.getIntExtra(
            INTENT_KEY_WIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        )

        // Ids of zero or below, including INVALID_APPWIDGET_ID, mean there is nothing to
        // configure.
        if (widgetType == null || widgetId <= 0) {
            return@LaunchedEffect
        }

        // Consumes the request so a later run on this activity does not route again.
        activity.intent = null

        val route = widgetTypeIdToRoute(widgetType, widgetId)

        onRoute(route)
    }
}
