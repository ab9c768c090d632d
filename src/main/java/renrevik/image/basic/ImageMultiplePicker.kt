/*
 * Builds a full-screen picker for choosing several images. It is driven by one
 * ImageMultiplePickState created with rememberImageMultiplePickState, which every part of the
 * screen reads and writes. Folder chips set selectedImageFolder, grid cells call selectImage, the
 * clear button empties selectedImageList, and permission changes call refreshImages. The grid
 * redraws whenever displayImagesStatus changes. The floating button reads selectedImageList and
 * hands its URIs to onPick, so the caller only sees the result after the user confirms.
 */
package renrevik.image.basic

import android.net.Uri
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.InputChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import renrevik.common.basic.widget.ProcessLoading
import renrevik.image.basic.imagepicker.DisplayImagesStatus
import renrevik.image.basic.imagepicker.ImageFolderType
import renrevik.image.basic.imagepicker.ImageMultiplePickState
import renrevik.image.basic.imagepicker.ImagePickerItem
import renrevik.image.basic.imagepicker.rememberImageMultiplePickState
import renrevik.image.basic.permission.ImagePermissionHint

/**
 * The opt-in is needed because CenterAlignedTopAppBar is experimental Material3 API.
 * defaultRequestPermissions is not used by the picker itself; it is only forwarded to
 * ImagePermissionHint as its enabled flag.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImageMultiplePicker(
    navigateUp: () -> Unit,
    onPick: (List<Uri>) -> Unit,
    modifier: Modifier = Modifier,
    minCount: Int = 1,
    maxCount: Int = 10,
    defaultRequestPermissions: Boolean,
) {
    // maxCount goes into the state. minCount is shown on the button label, and the button calls
    // onPick only once at least minCount images are selected.
    val imagePickState = rememberImageMultiplePickState(maxCount)

    // Only the top inset is applied to the column. The bottom inset goes to the grid as content
    // padding, so the grid still draws to the screen edge while its last row can scroll clear of
    // the floating button area.
    Scaffold(
        modifier = modifier,
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(text = stringResource(id = R.string.app_image_title)) },
                navigationIcon = {
                    IconButton(onClick = navigateUp) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
                    }
                },
                actions = {
                    TextButton(onClick = { imagePickState.selectedImageList.clear() }) {
                        Text(text = stringResource(id = R.string.app_image_clear_select))
                    }
                }
            )
        },
        floatingActionButton = {
            AnimatedVisibility(
                visible = imagePickState.selectedImageList.isNotEmpty(),
                enter = fadeIn() + scaleIn(),
                exit = fadeOut() + scaleOut(),
            ) {
                // The button is only shown while at least one image is selected, but it does not
                // enforce minCount by being hidden. Taps below minCount are simply ignored. For
                // example, with minCount 3, a tap with 2 selected does nothing, and a tap with 3
                // selected calls onPick with 3 URIs.
                FloatingActionButton(
                    onClick = {
                        if (imagePickState.selectedImageList.size >= minCount) {
                            // The URIs are passed in the same order as selectedImageList.
                            onPick(imagePickState.selectedImageList.map { it.uri })
                        }
                    }
                ) {
                    // The string resource gets two format arguments, the current selection size
                    // and then minCount. With 2 of a required 3 selected, it receives 2 and 3.
                    Text(
                        text = stringResource(
                            id = R.string.app_image_multiple_picker_pick,
                            imagePickState.selectedImageList.size,
                            minCount,
                        )
                    )
                }
            }
        }
    ) { paddingValues ->
        val colors = InputChipDefaults.inputChipColors(
            containerColor = MaterialTheme.colorScheme.surfaceContainerHigh,
            labelColor = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = paddingValues.calculateTopPadding()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            // The chip row stays hidden, and then animates in, until the state has produced at
            // least one folder.
            AnimatedVisibility(visible = imagePickState.imageFolderList.isNotEmpty()) {
                LazyRow(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    contentPadding = PaddingValues(horizontal = 8.dp),
                ) {
                    // Chips are keyed by folder name, so two folders with the same name would give
                    // duplicate keys, which lazy lists reject. The selected chip is also found by
                    // comparing names. In each label, the All chip counts every entry in
                    // allImageItemList, while the other chips count only the items whose folder
                    // equals their name. For example, with 10 images of which 4 are in Camera, the
                    // labels read Camera (4) and a total of (10). A folder with an empty name is
                    // shown with a fixed label instead.
                    items(
                        items = imagePickState.imageFolderList,
                        key = { it.name },
                        contentType = { "FilterChip" },
                    ) { imageFolder ->
                        InputChip(
                            selected = imagePickState.selectedImageFolder.name == imageFolder.name,
                            onClick = { imagePickState.selectedImageFolder = imageFolder },
                            label = {
                                Text(
                                    text = imageFolder.name.ifEmpty { "所有" } +
                                            " (${imagePickState.allImageItemList.count { imageFolder == ImageFolderType.All || it.folder == imageFolder.name }})"
                                )
                            },
                            elevation = InputChipDefaults.inputChipElevation(elevation = 4.dp),
                            colors = colors,
                        )
                    }
                }
            }

            // The state's refreshImages is passed as the callback, so a change in permission
            // reloads the folders and images.
            ImagePermissionHint(
                modifier = Modifier.fillMaxWidth(),
                onPermissionChange = imagePickState::refreshImages,
                enabled = defaultRequestPermissions,
            )

            // The grid takes the remaining height and receives the Scaffold's bottom padding as
            // its own content padding.
            ImageDatePickImageGrid(
                state = imagePickState,
                bottomPadding = paddingValues.calculateBottomPadding(),
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * Switches between the empty, loading and loaded views of displayImagesStatus. The outgoing view
 * fades out over 90 ms, and the incoming one starts fading in only after a 90 ms delay, over 220
 * ms, so the two barely overlap.
 */
@Composable
private fun ImageDatePickImageGrid(
    state: ImageMultiplePickState,
    bottomPadding: Dp,
    modifier: Modifier = Modifier,
) {
    // The context is read once here, outside the lazy grid scope, and handed to every thumbnail
    // cell.
    val context = LocalContext.current
    AnimatedContent(targetState = state.displayImagesStatus,
        transitionSpec = {
            (fadeIn(tween(220, delayMillis = 90))) togetherWith (fadeOut(tween(90)))
        },
        label = "image anime") { status ->
        when (status) {
            // Empty and Loading both fill the given modifier's area with a centred text or
            // spinner, so the layout does not jump when switching to the grid.
            DisplayImagesStatus.Empty -> {
                Box(modifier = modifier, contentAlignment = Alignment.Center) {
                    Text(text = "没有照片~")
                }
            }

            DisplayImagesStatus.Loading -> {
                Box(modifier = modifier, contentAlignment = Alignment.Center) {
                    ProcessLoading()
                }
            }

            is DisplayImagesStatus.Success -> {
                // The grid has four fixed columns. A Head spans all four, so each header sits on
                // its own row and its images start on the next one. For example, a header followed
                // by 6 images gives three rows: the header, then 4 images, then 2.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(4),
                    contentPadding = PaddingValues(
                        start = 0.dp, top = 0.dp, end = 0.dp,
                        bottom = bottomPadding,
                    ),
                    modifier = modifier,
                ) {
                    // With a null key, items are tracked by position, so the scroll position and
                    // any cell state follow the index rather than the item.
                    items(
                        items = status.images, key = null, span = { item ->
                            when (item) {
                                is ImagePickerItem.Head -> GridItemSpan(4)
                                is ImagePickerItem.Image -> GridItemSpan(1)
                            }
                        }
                    ) { item ->
                        when (item) {
                            is ImagePickerItem.Head -> {
                                // 标签
                                Box(
                                    modifier = Modifier.fillMaxSize(),
                                    contentAlignment = Alignment.CenterStart,
                                ) {
                                    // The header text is padded on its own so that the label lines
                                    // up at 12 dp from the start edge.
                                    Text(
                                        text = item.text,
                                        style = MaterialTheme.typography.labelLarge,
                                        color = MaterialTheme.colorScheme.secondary,
                                        modifier = Modifier.padding(
                                            top = 12.dp, bottom = 8.dp, start = 12.dp
                                        )
                                    )
                                }
                            }

                            is ImagePickerItem.Image -> {
                                // with(item) makes this refer to the image, so the lambda below
                                // passes the same object back to the state.
                                with(item) {
                                    // The cell receives 1 when the image is found in
                                    // selectedImageList by equality, and 0 otherwise. It then
                                    // reports that order back through onImageChooseClick, and both
                                    // known orders go to selectImage.
                                    ImageLoadThumbnailCell(
                                        context = context,
                                        image = this,
                                        imageChooseOrder = if (this in state.selectedImageList) 1 else 0,
                                        onImageChooseClick = { order ->
                                            when (order) {
                                                // 没有选择过，选中
                                                0 -> state.selectImage(this)

                                                // 还没有点击过，那么就取消
                                                1 -> state.selectImage(this)

                                                // 其他顺序，没有考虑过的逻辑
                                                else -> {}
                                            }
                                        }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
