/*
 * Keeps the report text and sends it in a coroutine started through the inherited launch. report
 * sets processing to Processing and sends the package name, the first device id and the content to
 * FeedbackService. It ends with a Message that either confirms the report or carries the error's
 * text.
 */
package renrevik.common.fundamental.ui.report.state

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.flow.first
import renrevik.common.basic.exception.exceptionMessage
import renrevik.common.basic.model.BasicRememberObserver
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.fundamental.datasource.uniquelyFlow
import renrevik.common.fundamental.service.FeedbackService

/**
 * A report of a problem: its text goes to the server the way feedback does, under the app and
 * the device id.
 */
class ReportState(private val context: Context) : BasicRememberObserver() {
    /**
     * Not cleared after a successful report, so the text stays in place.
     */
    var content: String by mutableStateOf("")

    var processing: ProcessDialogStatus by mutableStateOf(ProcessDialogStatus.Dismiss)

    fun report() {
        // The content is sent as it is; a blank report is not refused here.
        processing = ProcessDialogStatus.Processing
        launch {
            // The try expression's result becomes the new status, so both branches leave a Message
            // and neither returns to Dismiss.
            processing = try {
                FeedbackService.feedback(context.packageName, context.uniquelyFlow().first(), content)
                ProcessDialogStatus.Message("举报已提交")
            } catch (e: Exception) {
                ProcessDialogStatus.Message(e.exceptionMessage)
            }
        }
    }
}

@Composable
public fun rememberReportState(): ReportState {
    val context = LocalContext.current
    // Without keys, one ReportState is kept across recompositions, holding the first context even
    // if LocalContext changes.
    return remember {
        ReportState(context)
    }
}
