/*
 * Helpers for home-screen widget images. One converts dp to pixels using the system display
 * density. The other reads only the dimensions of a cached image file, scales them to fit inside
 * the widget's pixel size while keeping the image's aspect ratio, and then loads the file at that
 * size through Coil's shared image loader.
 */
package renrevik.concise.widgets.tools

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.compose.ui.unit.DpSize
import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.toBitmap
import kotlin.math.min
import kotlin.math.roundToInt

internal const val APP_WIDGET_PINNED_CALLBACK = "app_widget_pinned_callback"

internal val Float.toPx get() = this * Resources.getSystem().displayMetrics.density

internal suspend fun Context.getBitmapByWidget(size: DpSize, imageCache: String): Bitmap? {
    val options = BitmapFactory.Options().apply {
        inJustDecodeBounds = true
    }
    BitmapFactory.decodeFile(imageCache, options)
    val imageWidth = options.outWidth
    val imageHeight = options.outHeight
    val widgetWidth = size.width.value.toPx
    val widgetHeight = size.height.value.toPx
    // The smaller ratio wins, so both sides fit. For example, a 100x100 dp widget at density 2 is
    // 200x200 px; a 400x800 image gives min(0.5, 0.25) = 0.25, so it is requested at 100x200.
    val resultSize = min(
        widgetWidth / imageWidth,
        widgetHeight / imageHeight
    ).let { scale ->
        imageWidth * scale to imageHeight * scale
    }
    val request = ImageRequest
        .Builder(this)
        .data(imageCache)
        .size(resultSize.first.roundToInt(), resultSize.second.roundToInt())
        .build()
    val loader = SingletonImageLoader.get(this)
    val result = loader.execute(request)
    return result.image?.toBitmap()
}

// Shrinks one side of size so that width / height matches aspect.
internal fun getImageDpSizeByAspect(size: DpSize, aspect: Float): DpSize {
    // For example, a 200x300 dp size with aspect 2 gives maxSize 100. Since 300 > 100, the result
    // is 200x100.
    val maxSize = size.width / aspect
    return if (size.height > maxSize)
        DpSize(size.width, maxSize)
    else
        DpSize(size.height * aspect, size.height)
}
