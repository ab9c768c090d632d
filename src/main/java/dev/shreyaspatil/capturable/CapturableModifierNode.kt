package dev.shreyaspatil.capturable

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.ContentDrawScope
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.node.DrawModifierNode
import dev.shreyaspatil.capturable.controller.CaptureController
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

/**
 * Modifier which makes the content of the composable capturable.
 *
 * It observes the values from [currentController] and captures the content when requested.
 */
internal class CapturableModifierNode(controller: CaptureController) :
    Modifier.Node(),
    DrawModifierNode {
    private val currentController: MutableStateFlow<CaptureController> = MutableStateFlow(controller)

    private val currentGraphicsLayer: GraphicsLayer
        get() = currentController.value.graphicsLayer

    /**
     * This is called when modifier is attached to LayoutNode(composable).
     *
     * Begin observing capture requests here to serve them.
     */
    override fun onAttach() {
        super.onAttach()
        // The node's coroutineScope is cancelled on detach, which ends the observation.
        coroutineScope.launch {
            observeCaptureRequestsAndServe()
        }
    }

    /**
     * Observe the controller from [currentController] using [GraphicsLayer] layer.
     *
     * Any time new request is received for capture, it will record bitmap in layer and publishes new
     * capture event with [ImageBitmap] of the captured content.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    private suspend fun observeCaptureRequestsAndServe() {
        // flatMapLatest drops the previous controller's requests once a new controller is set, so
        // a request still pending on the old controller is never served here.
        currentController
            .flatMapLatest { it.captureRequests }
            .collect { request ->
                val completable = request.imageBitmapDeferred
                // Any failure completes the deferred exceptionally, so the requester's await never
                // hangs and collection continues for later requests.
                try {
                    completable.complete(currentGraphicsLayer.toImageBitmap())
                } catch (error: Throwable) {
                    completable.completeExceptionally(error)
                }
            }
    }

    /**
     * A capture returns whatever this method last recorded into the layer. The content is drawn
     * once into the layer, then the layer is drawn to screen.
     */
    override fun ContentDrawScope.draw() {
        /**
         * Record the drawn content to the current [GraphicsLayer].
         * Thus, we can reuse it for capturing the bitmap.
         */
        currentGraphicsLayer.record { this@draw.drawContent() }
        drawLayer(currentGraphicsLayer)
    }

    /**
     * Updates the controller for this modifier
     */
    fun updateController(newController: CaptureController) {
        // StateFlow ignores an equal value, so passing the same controller does not restart
        // collection.
        currentController.value = newController
    }
}
