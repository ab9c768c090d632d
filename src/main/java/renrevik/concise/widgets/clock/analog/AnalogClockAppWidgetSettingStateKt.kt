package renrevik.concise.widgets.clock.analog

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
internal fun rememberAnalogClockAppWidgetSettingState(
    appWidgetId: Int?
): AnalogClockAppWidgetSettingState {
    val context = LocalContext.current
    // No keys are given, so a later appWidgetId or context change keeps the first state.
    return remember {
        AnalogClockAppWidgetSettingState(context, appWidgetId)
    }
}
