@file:JvmName("TextClockAppWidgetSettingStateKt")

package renrevik.concise.widgets.clock.text

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberTextClockAppWidgetSettingState(widgetId: Int?): TextClockAppWidgetSettingState {
    val context = LocalContext.current
    // No keys, so a later widgetId in the same composition keeps the first state.
    return remember {
        TextClockAppWidgetSettingState(context, widgetId)
    }
}
