@file:JvmName("TodoAppWidgetSettingStateKt")

package renrevik.concise.widgets.todo

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberTodoAppWidgetSettingState(widgetId: Int?): TodoAppWidgetSettingState {
    val context = LocalContext.current
    // No remember keys, so a changed widgetId keeps the first-created state.
    return remember { TodoAppWidgetSettingState(context, widgetId) }
}
