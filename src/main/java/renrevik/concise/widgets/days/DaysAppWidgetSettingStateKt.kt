@file:JvmName("DaysAppWidgetSettingStateKt")

package renrevik.concise.widgets.days

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import java.text.SimpleDateFormat

/**
 * remember has no keys, so the state is built once and a later widgetId is ignored.
 */
@Composable
fun rememberDaysAppWidgetSettingState(widgetId: Int?) = LocalContext.current.let { context ->
    remember {
        DaysAppWidgetSettingState(context = context, widgetId = widgetId)
    }
}

val DaysDateFormat = SimpleDateFormat("yyyy年MM月dd日")
