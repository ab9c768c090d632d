/*
 * Draws a home-screen widget that shows one stored image, cropped to a size derived from the
 * widget's bounds and a saved aspect ratio. When the stored cache is empty, a bundled drawable is
 * shown instead. The state comes from ImageWidgetGlanceStateDefinition, and each composition reads
 * it to decide what to show. Each composition also enqueues ImageWidgetWork with the stored
 * duration. Deleting the widget cancels that work.
 */
package renrevik.concise.widgets.image.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.appwidget.SizeMode
import androidx.glance.state.GlanceStateDefinition
import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.GlanceModifier
import androidx.glance.LocalContext
import androidx.glance.LocalGlanceId
import androidx.glance.LocalSize
import androidx.glance.currentState
import androidx.glance.layout.ContentScale
import androidx.glance.layout.size
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import renrevik.concise.widgets.R
import renrevik.concise.widgets.tools.getBitmapByWidget
import renrevik.concise.widgets.tools.getImageDpSizeByAspect

object ImageAppWidget : GlanceAppWidget() {
    override val stateDefinition: GlanceStateDefinition<*> = ImageWidgetGlanceStateDefinition
    /**
     * Exact mode lets LocalSize report the widget's real bounds, which are used for both the image
     * size and the decode.
     */
    override val sizeMode: SizeMode = SizeMode.Exact
    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent { ImageAppWidgetContent() }
    }

    /**
     * Stops the scheduled work for this glance id so it does not keep running after the widget is
     * removed.
     */
    override suspend fun onDelete(context: Context, glanceId: GlanceId) {
        ImageWidgetWork.cancel(context, glanceId)
    }
}

@Composable
internal fun ImageAppWidgetContent() {
    val context = LocalContext.current
    val size = LocalSize.current
    val data = currentState<ImageWidgetData>()
    val dpSize = getImageDpSizeByAspect(size, data.aspect)
    // An empty displayCache means no image has been stored yet, so the bundled placeholder is
    // drawn instead.
    if (data.displayCache.isEmpty())
        Image(
            provider = ImageProvider(R.drawable.pexels),
            contentDescription = null,
            modifier = GlanceModifier.size(dpSize.width, dpSize.height),
            contentScale = ContentScale.Crop,
        )
    else {
        val cache = data.displayCache
        var bitmap by remember { mutableStateOf<Bitmap?>(null) }
        // Keyed on the cache value, so the decode runs again only when the stored image changes.
        // Until it finishes, bitmap stays null and nothing is drawn.
        LaunchedEffect(cache) {
            // Decode off the main thread, then publish the result to the state
            bitmap = withContext(Dispatchers.IO) {
                context.getBitmapByWidget(size, data.displayCache)
            }
        }
        bitmap?.let {
            Image(
                provider = ImageProvider(it),
                contentDescription = null,
                modifier = GlanceModifier.size(dpSize.width, dpSize.height),
                contentScale = ContentScale.Crop,
            )
        }
    }
    val id = LocalGlanceId.current
    // SideEffect runs after every successful composition, so the work is enqueued again each time
    // the state changes or the content recomposes.
    SideEffect {
        ImageWidgetWork.enqueue(context, data.duration, id)
    }
}
