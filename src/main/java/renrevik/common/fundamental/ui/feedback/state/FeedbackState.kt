/*
 * Holds the feedback form's state as Compose state: the editable text, the progress dialog status
 * and a sent flag, so the UI recomposes when any of them changes. Calling feedback sets the dialog
 * to Processing at once. Then, inside the block passed to launch, it sends the package name, the
 * first value of uniquelyFlow and the text. A success or a caught exception replaces Processing
 * with a Message.
 */
package renrevik.common.fundamental.ui.feedback.state

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import kotlinx.coroutines.flow.first
import renrevik.common.basic.exception.exceptionMessage
import renrevik.common.basic.model.BasicRememberObserver
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.fundamental.datasource.uniquelyFlow
import renrevik.common.fundamental.service.FeedbackService

/**
 * The feedback text and the send: the server stores it under the app and the device id.
 */
class FeedbackState : BasicRememberObserver() {
    var content: String by mutableStateOf("")

    var processing: ProcessDialogStatus by mutableStateOf(ProcessDialogStatus.Dismiss)

    /**
     * Only feedback sets this, and only after the service call returns without throwing, so a
     * failed send leaves it false.
     */
    var sent: Boolean by mutableStateOf(false)
        private set

    fun feedback(context: Context) {
        processing = ProcessDialogStatus.Processing
        launch {
            processing = try {
                FeedbackService.feedback(context.packageName, context.uniquelyFlow().first(), content)
                sent = true
                ProcessDialogStatus.Message("反馈已提交，感谢您的意见")
            } catch (e: Exception) {
                ProcessDialogStatus.Message(e.exceptionMessage)
            }
        }
    }
}

@Composable
fun rememberFeedbackState(): FeedbackState {
    // remember keeps one instance across recompositions, so the typed text and the sent flag are
    // not reset.
    return remember { FeedbackState() }
}
