// Stand-in for the capturable library (dev.shreyaspatil.capturable, not served): only the members the
// app and CapturableModifierNode call. The controller holds the GraphicsLayer the modifier records
// into and passes capture requests to it.
package dev.shreyaspatil.capturable.controller

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class CaptureController internal constructor(internal val graphicsLayer: GraphicsLayer) {

    private val requests = MutableSharedFlow<CaptureRequest>(extraBufferCapacity = 1)

    internal val captureRequests: SharedFlow<CaptureRequest> = requests.asSharedFlow()

    /**
     * The deferred completes with the content the capturable modifier last drew.
     */
    fun captureAsync(): Deferred<ImageBitmap> {
        val deferred = CompletableDeferred<ImageBitmap>()
        requests.tryEmit(CaptureRequest(imageBitmapDeferred = deferred))
        return deferred
    }

    internal class CaptureRequest(val imageBitmapDeferred: CompletableDeferred<ImageBitmap>)
}

@Composable
fun rememberCaptureController(): CaptureController {
    val graphicsLayer = rememberGraphicsLayer()
    return remember(graphicsLayer) { CaptureController(graphicsLayer) }
}
