/*
 * Shows a dialog confirming exit from image editing, where the caller either just closes it or
 * closes it and goes back.
 */
package renrevik.image.basic.widget

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

@Composable
fun EditingHandlerBackDialog(
    text: String = "正在编辑图片，确认退出？",
    onDismiss: () -> Unit,
    onBack: () -> Unit,
) {
    AlertDialog(onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = {
                onDismiss()
                onBack()
            }) {
                Text(text = "退出")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(text = "取消")
            }
        },
        text = {
            Text(text)
        })
}
