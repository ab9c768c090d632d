/*
 * A Compose screen for picking one image, either from a grid of device images or by taking a new
 * photo, with both paths ending in a call to onPick with a Uri. ImagePicker holds a nullable Uri
 * state that it hands to the top bar together with a TakePicture launcher, and the launcher
 * callback later reads that state. The body comes from rememberImagePickState: a folder chip row,
 * a permission hint whose action refreshes the images, and a grid that fades between loading,
 * success and empty states. Tapping an image in the grid reports its uri straight away, without
 * touching the shared Uri state.
 */
package renrevik.image.basic

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.InputChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import renrevik.common.basic.widget.ProcessLoading
import renrevik.image.basic.imagepicker.DisplayImagesStatus
import renrevik.image.basic.imagepicker.ImagePickerItem
import renrevik.image.basic.imagepicker.rememberImagePickState
import renrevik.image.basic.permission.ImagePermissionHint

@Composable
fun ImagePicker(
    defaultRequestPermissions: Boolean,
    modifier: Modifier = Modifier,
    isEnabled: Boolean = false,
    navigateUp: () -> Unit,
    onPick: (Uri) -> Unit
) {
    val context = LocalContext.current
    // Shared between the top bar and the capture callback; the callback reads whatever Uri this
    // holds when the camera result arrives.
    val pickImageData = remember { mutableStateOf<Uri?>(null) }
    // Keyed on onPick so a new onPick lambda rebuilds the callback. A false result (failed or
    // cancelled capture) does nothing, and a true result with a null Uri also reports nothing.
    val onCaptureLauncherCallback = remember(onPick) {
        { success: Boolean ->
            if (success) {
                pickImageData.value?.let {
                    onPick(it)
                }
            }
        }
    }
    // TakePicture reports only a Boolean, so the picked Uri has to come from pickImageData.
    val photoLauncher =
        rememberLauncherForActivityResult(ActivityResultContracts.TakePicture(), onCaptureLauncherCallback)
    Scaffold(
        modifier = modifier,
        topBar = {
            ImagePickerTopBar(
                navigateUp = navigateUp,
                isEnabled = isEnabled,
                context = context,
                photoLauncher = photoLauncher,
                pickImageData = pickImageData
            )
        }
    ) { innerPadding ->

        val state = rememberImagePickState()

        // Built once here and passed down so every folder chip shares the same container and label
        // colors.
        val chipColors = InputChipDefaults.inputChipColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            labelColor = MaterialTheme.colorScheme.onSurfaceVariant
        )

        // Only the top inset is applied here; the bottom inset goes to the grid as content
        // padding, so the grid still fills to the screen edge while its last row can scroll clear
        // of it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = innerPadding.calculateTopPadding()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The folder row is hidden while the folder list is empty and animates in once folders
            // appear.
            AnimatedVisibility(visible = state.imageFolderList.isNotEmpty(), modifier = Modifier.fillMaxWidth()) {
                ImagePickerFolderList(state, chipColors)
            }
            // Remembering the bound reference per state keeps the same lambda instance across
            // recompositions.
            val action = remember(state) { state::refreshImages }
            ImagePermissionHint(action, Modifier.fillMaxWidth(), defaultRequestPermissions)
            // Gallery picks skip pickImageData and pass the image's own uri to onPick.
            val imageClickAction = remember(onPick) {
                { image: ImagePickerItem.Image ->
                    onPick(image.uri)
                }
            }
            ImageDatePickImageGrid(
                displayImagesStatus = state.displayImagesStatus,
                onClick = imageClickAction,
                bottomPadding = innerPadding.calculateBottomPadding(),
                modifier = Modifier
                    .fillMaxSize()
            )
        }
    }
}

/**
 * Switches on the display status to show a centered spinner, a four-column grid of headers and
 * images, or a centered empty message, animating each change of status.
 */
@Composable
private fun ImageDatePickImageGrid(
    displayImagesStatus: DisplayImagesStatus,
    onClick: (ImagePickerItem.Image) -> Unit,
    bottomPadding: Dp,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    // The incoming content waits 90 ms, which is exactly the outgoing fade-out time, and then
    // fades in over 220 ms, so the two views barely overlap.
    AnimatedContent(displayImagesStatus, transitionSpec = {
        fadeIn(animationSpec = tween(durationMillis = 220, delayMillis = 90)) togetherWith
                fadeOut(animationSpec = tween(durationMillis = 90))
    }, label = "image anime") { status ->
        when (status) {
            DisplayImagesStatus.Loading -> {
                Box(modifier = modifier, contentAlignment = Alignment.Center) {
                    ProcessLoading()
                }
            }

            is DisplayImagesStatus.Success -> {
                // With four fixed columns, a header spanning 4 fills a whole row, so the images
                // under each header start on a fresh row.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(4),
                    modifier = modifier, contentPadding = PaddingValues(bottom = bottomPadding)
                ) {
                    val images = status.images
                    // Headers span the whole row, images take a single cell
                    items(images, span = { image ->
                        when (image) {
                            is ImagePickerItem.Head -> GridItemSpan(4)
                            is ImagePickerItem.Image -> GridItemSpan(1)
                        }
                    }) { image ->
                        ImagePickerItemContent(image, onClick, context)
                    }
                }
            }

            // Shows a fixed text message in place of the grid when the status is Empty.
            DisplayImagesStatus.Empty -> {
                Box(modifier = modifier, contentAlignment = Alignment.Center) {
                    Text("没有照片~")
                }
            }
        }
    }
}
