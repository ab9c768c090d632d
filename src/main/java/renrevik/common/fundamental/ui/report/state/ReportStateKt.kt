package renrevik.common.fundamental.ui.report.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
public fun rememberReportState(): ReportState {
    val context = LocalContext.current
    // Without keys, one ReportState is kept across recompositions, holding the first context even
    // if LocalContext changes.
    return remember {
        ReportState(context)
    }
}
