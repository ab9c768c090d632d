package renrevik.image.basic.imagepicker

import android.net.Uri
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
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
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch
import renrevik.image.basic.ImageMultiplePicker
import renrevik.image.basic.ImagePicker

/**
 * Image picker in bottom sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImagePickerBottomSheet(
    visible: Boolean,
    onVisibleChange: (Boolean) -> Unit,
    onPick: (Uri) -> Unit,
) {
    // The sheet opens straight to full height, with no half-open state.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    // Lags behind visible so that the sheet stays in composition while its hide animation plays;
    // it becomes false only after hide() finishes with visible still false.
    var currentVisible by remember { mutableStateOf(false) }
    val latestVisible by rememberUpdatedState(visible)

    LaunchedEffect(visible) {
        if (visible) {
            currentVisible = true
        } else {
            // Runs in the composable's scope rather than the effect's, so a later change of
            // visible does not cancel the hide partway; if visible is true again by its end, the
            // sheet is shown once more.
            scope.launch {
                sheetState.hide()
                if (latestVisible) sheetState.show() else currentVisible = false
            }
        }
    }

    // Until the first true visible, nothing is composed, so the sheet never appears at start.
    if (!currentVisible) return

    // Closing only reports false to the caller; the sheet hides once the caller passes
    // visible = false.
    ModalBottomSheet(
        onDismissRequest = { onVisibleChange(false) },
        modifier = Modifier.fillMaxSize(),
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.background,
        dragHandle = { BottomSheetDefaults.DragHandle() },
        contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
    ) {
        // The picked URI is delivered before the close request.
        ImagePicker(
            defaultRequestPermissions = true,
            modifier = Modifier.fillMaxSize(),
            navigateUp = { onVisibleChange(false) },
            onPick = { uri ->
                onPick(uri)
                onVisibleChange(false)
            },
        )
    }
}

/**
 * Multiple image picker in bottom sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImageMultiplePickerBottomSheet(
    visible: Boolean,
    onVisibleChange: (Boolean) -> Unit,
    onPick: (List<Uri>) -> Unit,
    minCount: Int = 1,
    maxCount: Int = 10,
    defaultRequestPermissions: Boolean = true,
) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()
    var currentVisible by remember { mutableStateOf(false) }
    val latestVisible by rememberUpdatedState(visible)

    LaunchedEffect(visible) {
        if (visible) {
            currentVisible = true
        } else {
            scope.launch {
                sheetState.hide()
                if (latestVisible) sheetState.show() else currentVisible = false
            }
        }
    }

    if (!currentVisible) return

    ModalBottomSheet(
        onDismissRequest = { onVisibleChange(false) },
        modifier = Modifier.fillMaxSize(),
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.background,
        dragHandle = { BottomSheetDefaults.DragHandle() },
        contentWindowInsets = { WindowInsets(0, 0, 0, 0) },
    ) {
        ImageMultiplePicker(
            navigateUp = { onVisibleChange(false) },
            onPick = { uriList ->
                onPick(uriList)
                onVisibleChange(false)
            },
            modifier = Modifier.fillMaxSize(),
            minCount = minCount,
            maxCount = maxCount,
            defaultRequestPermissions = defaultRequestPermissions,
        )
    }
}
