/*
 * Collects feedback text into FeedbackState and submits it with the current context. The submit
 * button is enabled only while the text has a non-blank character, and ProcessDialog is given
 * state.processing. Closing that dialog resets it to Dismiss and leaves the page only when
 * state.sent is true; otherwise the page and the typed text stay.
 */
package renrevik.common.fundamental.ui.feedback

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import renrevik.common.basic.widget.ProcessDialog
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.basic.widget.RenrevikTopBar
import renrevik.common.fundamental.ui.feedback.state.rememberFeedbackState

/**
 * A text field and a send button; once the server took the feedback, closing the message goes
 * back.
 */
@Composable
fun FeedbackScreen(navigateUp: () -> Unit) {
    val state = rememberFeedbackState()
    // The context is passed to feedback at each click.
    val context = LocalContext.current
    Scaffold(topBar = { RenrevikTopBar("意见反馈", navigateUp) }) { paddingValues ->
        Column(modifier = Modifier.padding(paddingValues).padding(16.dp)) {
            OutlinedTextField(
                value = state.content,
                onValueChange = { state.content = it },
                modifier = Modifier.fillMaxWidth().height(200.dp),
                placeholder = { Text("请输入您的意见或建议") },
            )
            // Whitespace-only content keeps the button disabled; for example, two spaces still
            // count as blank.
            Button(
                onClick = { state.feedback(context) },
                enabled = state.content.isNotBlank(),
                modifier = Modifier.fillMaxWidth().padding(top = 16.dp),
            ) {
                Text("提交")
            }
        }
        ProcessDialog(
            status = state.processing,
            onDismiss = {
                state.processing = ProcessDialogStatus.Dismiss
                if (state.sent) navigateUp()
            },
        )
    }
}
