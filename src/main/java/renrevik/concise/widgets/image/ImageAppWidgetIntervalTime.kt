package renrevik.concise.widgets.image

import kotlin.time.Duration

/**
 * 切换间隔
 */
data class ImageAppWidgetIntervalTime(
    /**
     * 时长
     */
    val duration: Duration,
    /**
     * 内容
     */
    val text: String
)
