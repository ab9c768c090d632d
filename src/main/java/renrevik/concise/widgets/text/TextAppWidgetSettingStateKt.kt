package renrevik.concise.widgets.text

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import dev.shreyaspatil.capturable.controller.rememberCaptureController

@Composable
fun rememberTextAppWidgetSettingState(widgetId : Int?) : TextAppWidgetSettingState
{
    val context = LocalContext.current
    val captureController = rememberCaptureController()

    // No keys: later changes to widgetId do not rebuild the state.
    return remember {
        TextAppWidgetSettingState(
            context,
            widgetId,
            captureController
        )
    }
}
