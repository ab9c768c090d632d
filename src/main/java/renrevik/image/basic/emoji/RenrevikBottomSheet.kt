/*
 * Wraps a Material 3 modal bottom sheet so callers drive it with a plain visible flag and a change
 * callback. The flag is mirrored into a local currentVisible state that decides whether the sheet
 * is composed at all. A launched effect moves between the two and animates the shared sheetState.
 * Content sits in a column above a footer row holding an optional title and optional actions.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package renrevik.image.basic.emoji

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

@Composable
fun RenrevikBottomSheet(
    visible: Boolean,
    onVisibleChange: (Boolean) -> Unit,
    bottomTitle: @Composable (() -> Unit)? = null,
    bottomActions: @Composable (() -> Unit)? = null,
    sheetContent: @Composable ColumnScope.() -> Unit,
) {
    // With skipPartiallyExpanded set, show() goes straight to full expansion with no half-open
    // stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    // Starts false, so the sheet is composed only after the effect first sees visible as true.
    var currentVisible by remember { mutableStateOf(false) }
    // The hide coroutine reads visible as it is when the hide animation ends, not the value
    // captured at launch.
    val latestVisible by rememberUpdatedState(visible)

    // Keep the sheet composed until the hide animation has finished
    LaunchedEffect(visible) {
        if (visible) {
            // No explicit show() is called here; the sheet is shown by entering composition.
            currentVisible = true
        } else {
            // Runs in the composition scope, not the effect's, so a later change of visible does
            // not cancel an ongoing hide. If visible is true again by its end, the sheet is shown
            // once more and stays composed.
            scope.launch {
                sheetState.hide()
                // Example: if visible goes true, false, true during the hide, latestVisible is
                // true, so show() reopens the sheet and currentVisible stays true.
                if (latestVisible) sheetState.show() else currentVisible = false
            }
        }
    }

    if (currentVisible) {
        ModalBottomSheet(
            onDismissRequest = { onVisibleChange(false) },
            modifier = Modifier.statusBarsPadding(),
            sheetState = sheetState,
            containerColor = MaterialTheme.colorScheme.background,
            dragHandle = {},
            contentWindowInsets = { WindowInsets.safeDrawing.only(WindowInsetsSides.Top) },
            content = {
                Column(modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f, fill = false)
                ) {
                    sheetContent()

                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(MaterialTheme.colorScheme.surface)
                            .padding(16.dp)
                            .navigationBarsPadding(),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        bottomTitle?.invoke()

                        // The weighted spacer pushes the actions to the end edge even when no
                        // title is given.
                        Spacer(modifier = Modifier.weight(1f))

                        bottomActions?.invoke()
                    }
                }
            }
        )
    }
}
