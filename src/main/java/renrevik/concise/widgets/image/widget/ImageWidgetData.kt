/*
 * Holds one widget's serializable state; with no arguments it gives no images, aspect 1, and one
 * minute.
 */
package renrevik.concise.widgets.image.widget

import kotlinx.serialization.Serializable
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

@Serializable
data class ImageWidgetData(
    val images: List<String> = listOf(),
    val aspect: Float = 1f,
    val duration: Duration = 1.minutes,
    val displayCache: String = ""
)
