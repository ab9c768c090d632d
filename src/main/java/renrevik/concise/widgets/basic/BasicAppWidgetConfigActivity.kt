/*
 * Launcher configuration requests land in a subclass activity whose onCreate forwards the widget
 * id and type name as extras to MainActivity, then finishes. Inside MainActivity,
 * ConciseAppWidgetConfigAction reads those extras once, maps them to a route and hands it to
 * onRoute. The two constants are the extra keys shared by both ends.
 */
package renrevik.concise.widgets.basic

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.LocalActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import renrevik.concise.widgets.ConciseWidgetsRoutes

/**
 * Intercepts configuration requests from the launcher and redirects them to
 * MainActivity, passing along the widget's id and type.
 */
abstract class BasicAppWidgetConfigActivity(private val appWidgetType: WidgetType) : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val extras = intent?.extras
        // A missing extras bundle and a missing key both give INVALID_APPWIDGET_ID, which the
        // composable later rejects.
        val widgetId = extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID

        val startActivityIntent = Intent().apply {
            // The target is named by string within this package, so MainActivity must keep that
            // exact class name.
            component = ComponentName(packageName, "$packageName.MainActivity")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(INTENT_KEY_WIDGET_ID, widgetId)
            putExtra(INTENT_KEY_WIDGET_TYPE, appWidgetType.name)
        }

        startActivity(startActivityIntent)

        // Finishing right away keeps this activity from staying on the back stack behind
        // MainActivity.
        finish()
    }
}

const val INTENT_KEY_WIDGET_ID = "widget_id"
const val INTENT_KEY_WIDGET_TYPE = "widget_type"

private fun widgetTypeIdToRoute(
    widgetType: WidgetType,
    widgetId: Int
): ConciseWidgetsRoutes {
    // The `when` covers every enum value with no else branch, so a new WidgetType will not compile
    // until it has a route here.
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
        // valueOf throws for a name that matches no WidgetType.
        val widgetType = widgetTypeName?.let { WidgetType.valueOf(it) }
        val widgetId = intent.getIntExtra(
            INTENT_KEY_WIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID
        )

        // The `<= 0` check also rejects INVALID_APPWIDGET_ID, which is 0.
        if (widgetType == null || widgetId <= 0) {
            return@LaunchedEffect
        }

        // Clearing the intent consumes it, so a later run of this effect on the same activity
        // returns early instead of routing twice.
        activity.intent = null

        val route = widgetTypeIdToRoute(widgetType, widgetId)

        onRoute(route)
    }
}
