/*
 * Builds a Coil ImageLoader for the receiving Context that can decode animated images.
 */
package renrevik.concise.widgets.gif.model

import android.content.Context
import android.os.Build
import coil3.ComponentRegistry
import coil3.ImageLoader
import coil3.gif.AnimatedImageDecoder
import coil3.gif.GifDecoder

fun Context.getGifEnabledLoader(): ImageLoader = ImageLoader.Builder(this)
    .components(
        ComponentRegistry.Builder().apply {
            // API 28 (P) and newer use the platform animated decoder, and older versions use
            // Coil's GIF decoder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                add(AnimatedImageDecoder.Factory())
            } else {
                add(GifDecoder.Factory())
            }
        }.build()
    )
    .build()
