package renrevik.concise.widgets.image

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes

/**
 * 切换间隔列表
 */
val ImageAppWidgetIntervalTimeList = listOf(
    ImageAppWidgetIntervalTime(15.minutes, "15分钟"),
    ImageAppWidgetIntervalTime(30.minutes, "30分钟"),
    ImageAppWidgetIntervalTime(1.hours, "1小时"),
    ImageAppWidgetIntervalTime(6.hours, "6小时"),
)

/**
 * 长宽比列表
 */
val ImageAppWidgetAspectList = listOf(
    ImageAppWidgetAspect(1F, "1:1"),
    ImageAppWidgetAspect(4 / 3F, "4:3"),
    ImageAppWidgetAspect(3 / 4F, "3:4"),
    ImageAppWidgetAspect(16 / 9F, "16:9"),
    ImageAppWidgetAspect(9 / 16F, "9:16")
)

@Composable
fun rememberImageAppWidgetSettingState(
    appWidgetId: Int?
): ImageAppWidgetSettingState {
    // Read out here because the remember block is not composable and cannot read
    // CompositionLocals.
    val context = LocalContext.current
    // No keys, so the state is built once and keeps the first appWidgetId even if a later call
    // passes another.
    return remember {
        ImageAppWidgetSettingState(context, appWidgetId)
    }
}
