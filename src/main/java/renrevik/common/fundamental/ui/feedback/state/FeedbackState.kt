package renrevik.common.fundamental.ui.feedback.state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberFeedbackState(): FeedbackState {
    // The same instance survives recomposition; a fresh one is created on re-entering composition.
    return remember { FeedbackState() }
}
