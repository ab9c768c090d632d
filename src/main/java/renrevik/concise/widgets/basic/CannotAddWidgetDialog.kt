/*
 * Shows a one-button alert saying the widget could not be added; both the Ok button and an outside
 * dismissal call onDismiss.
 */
package renrevik.concise.widgets.basic

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun CannotAddWidgetDialog(
    onDismiss: () -> Unit
) = AlertDialog(
    onDismissRequest = onDismiss,
    confirmButton = {
        TextButton(onClick = onDismiss) {
            Text(text = "Ok")
        }
    },
    dismissButton = {},
    title = {
        Text(text = "Cannot add widget")
    },
    text = {
        Text(text = "The widget could not be added. Please add it from the home screen.")
    }
)
