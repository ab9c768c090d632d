/*
 * Shows a dialog for the current ProcessDialogStatus: a spinning loading dialog while processing,
 * an alert with the message and an OK button, or nothing. ProcessLoadingDialog places
 * ProcessLoading in a fixed-size box inside a Dialog. ProcessLoading drives both its star-shaped
 * backdrop and the LoadingIndicator from one infinite rotation angle.
 */
package renrevik.common.basic.widget

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.size
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ColorScheme
import renrevik.common.basic.widget.custom_slider.materialStarShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog

val DialogBoxSize = 84.dp
private val LoadingBoxSize = 64.dp

@Composable
fun ProcessDialog(
    status: ProcessDialogStatus,
    onDismiss: () -> Unit
) {
    when (status) {
        ProcessDialogStatus.Processing -> {
            ProcessLoadingDialog()
        }

        is ProcessDialogStatus.Message -> {
            // The outside-tap request and the OK button both only call onDismiss, so the caller
            // must change status for the alert to close.
            AlertDialog(
                onDismissRequest = onDismiss,
                confirmButton = {
                    TextButton(onClick = onDismiss) {
                        Text(text = "OK")
                    }
                },
                text = {
                    Text(status.msg)
                },
            )
        }

        // Nothing is composed here, so any dialog shown before leaves composition.
        ProcessDialogStatus.Dismiss -> {}
    }
}

/**
 * Blends onSecondaryContainer at alpha luminance over onTopOf, so the default 0.3 gives 30% of
 * that colour over 70% of an opaque background.
 */
fun ColorScheme.outlineVariant(
    luminance: Float = 0.3f,
    onTopOf: Color = surfaceContainer
) = onSecondaryContainer.copy(alpha = luminance).compositeOver(onTopOf)

@Composable
fun BoxScope.ProcessLoading() {
    val transition = rememberInfiniteTransition(label = "ProcessLoading")
    // The angle runs from 0 to 360 over 3000 ms and then restarts, one full turn every three
    // seconds.
    val angle by transition.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(
            keyframes { durationMillis = 3000 }
        ),
        label = "loading"
    )
    Box(
        modifier = Modifier
            .size(LoadingBoxSize)
            .aspectRatio(1f)
            .rotate(-angle)
            .background(
                color = MaterialTheme.colorScheme.surfaceContainerHighest,
                shape = materialStarShape,
            )
            .border(
                width = 2.dp,
                color = MaterialTheme.colorScheme.outlineVariant(
                    luminance = 0.1f,
                    onTopOf = MaterialTheme.colorScheme.surfaceContainerHighest
                ),
                shape = materialStarShape,
            )
            .align(Alignment.Center)
    ) {
        // This rotation adds to the parent's, so at angle 90 the box is turned -90 and the
        // indicator -180, spinning twice as fast as the star.
        LoadingIndicator(
            modifier = Modifier
                .align(Alignment.Center)
                .rotate(-angle)
                .size(LoadingBoxSize / 1.4f),
        )
    }
}

@Composable
fun ProcessLoadingDialog() {
    // The dismiss request is ignored, so back presses and outside taps cannot close it, and only a
    // status change removes it.
    Dialog(
        onDismissRequest = {},
        content = {
            Box(modifier = Modifier.size(DialogBoxSize)) {
                ProcessLoading()
            }
        }
    )
}
