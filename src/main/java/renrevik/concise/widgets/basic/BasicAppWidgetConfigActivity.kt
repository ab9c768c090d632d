package renrevik.concise.widgets.basic

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity

/**
 * Intercepts configuration requests from the launcher and redirects them to
 * MainActivity, passing along the widget's id and type.
 */
abstract class BasicAppWidgetConfigActivity(private val appWidgetType: WidgetType) : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val extras = intent?.extras
        // Missing extras fall back to INVALID_APPWIDGET_ID, which the receiver rejects.
        val widgetId = extras?.getInt(
            AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID
        ) ?: AppWidgetManager.INVALID_APPWIDGET_ID

        val startActivityIntent = Intent().apply {
            component = ComponentName(packageName, "$packageName.MainActivity")
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra(INTENT_KEY_WIDGET_ID, widgetId)
            // Sent as the enum name and parsed back with valueOf.
            putExtra(INTENT_KEY_WIDGET_TYPE, appWidgetType.name)
        }

        startActivity(startActivityIntent)

        // Finishing at once keeps this redirect off the back stack.
        finish()
    }
}
