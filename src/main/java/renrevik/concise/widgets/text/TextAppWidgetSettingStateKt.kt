package renrevik.concise.widgets.text

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import dev.shreyaspatil.capturable.controller.rememberCaptureController

@Composable
fun rememberTextAppWidgetSettingState(_widgetId : Int?) : TextAppWidgetSettingState
{
    val context = LocalContext.current
    val captureController = rememberCaptureController()

    // No keys: later changes to _widgetId do not rebuild the state.
    return remember {
        TextAppWidgetSettingState(
            context,
            _widgetId,
            captureController
        )
    }
}
