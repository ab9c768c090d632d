package renrevik.concise.widgets.image

/**
 * 长宽比
 */
data class ImageAppWidgetAspect(
    /**
     * 值
     */
    val ratio: Float,
    /**
     * 内容
     */
    val text: String
)
