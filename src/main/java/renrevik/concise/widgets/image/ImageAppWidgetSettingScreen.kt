/*
 * Builds the screen that sets up an image widget: a preview on top, the settings in the middle and
 * an add or update button at the bottom. Every part reads and writes the one state object from
 * rememberImageAppWidgetSettingState. Thumbnail taps, chip choices and picker results write into
 * that state, and the preview and selection marks recompose from it. The button hands control to
 * pinOrUpdateWidget. Its outcome comes back only through the state's flags, which show the
 * cannot-add dialog, the process dialog or the confetti overlay.
 */
package renrevik.concise.widgets.image

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AddPhotoAlternate
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import renrevik.common.basic.widget.ConfettiBox
import renrevik.common.basic.widget.ProcessDialog
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.basic.widget.RenrevikTopBar
import renrevik.concise.widgets.basic.CannotAddWidgetDialog
import renrevik.image.basic.imagepicker.ImageMultiplePickerBottomSheet

@Composable
fun ImageAppWidgetSettingScreen(
    defaultRequestPermissions: Boolean,
    widgetId: Int?,
    navigateUp: () -> Unit,
) {
    // The state is remembered for this widgetId, so choices survive recomposition. Every dialog
    // and sheet below takes its visibility from a field of this state.
    val state = rememberImageAppWidgetSettingState(widgetId)

    // Only the top inset of innerPadding is applied. The bottom box takes the navigation bar inset
    // itself, so its surface background reaches the screen edge.
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            RenrevikTopBar(
                title = "相册组件",
                navigateUp = navigateUp
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = innerPadding.calculateTopPadding()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The chosen aspect ratio is fitted inside this 3:2 area.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.5f),
                contentAlignment = Alignment.Center
            ) {
                // The key is a Pair, so a change of either the image or the ratio starts a
                // transition. Setting the same two values again does not start one.
                AnimatedContent(
                    targetState = state.selectedImage to state.imageAspect,
                    label = "image preview",
                    content = ComposableSingletons.imagePreviewContent
                )
            }
            // weight(1f) gives the settings all the height left between the preview and the
            // button, and the column scrolls inside that space when the chips do not fit.
            ImageSettingContent(
                state = state,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(MaterialTheme.colorScheme.surface)
            )
            // The padding order matters. Horizontal padding comes first, then the navigation bar
            // inset, then 16 dp below it, so the button sits above the system bar on the surface
            // colour.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(horizontal = 16.dp)
                    .navigationBarsPadding()
                    .padding(bottom = 16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The button only starts the work; the result returns through the state fields
                // read below.
                Button(
                    onClick = state::pinOrUpdateWidget,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    // isConfiguration chooses between the update label and the add label.
                    Text(text = if (state.isConfiguration) "更新组件" else "添加组件")
                }
            }
        }
        // The dialog stays while cannotAddWidget is true. Its dismissal clears the flag, and that
        // removes the dialog on the next recomposition.
        if (state.cannotAddWidget) {
            CannotAddWidgetDialog {
                state.cannotAddWidget = false
            }
        }
        // ProcessDialog is always composed and decides from status whether anything shows.
        // Dismissing resets status to Dismiss.
        ProcessDialog(
            status = state.processing,
            onDismiss = { state.processing = ProcessDialogStatus.Dismiss }
        )
    }
    // The picked images are copied to the cache by pickImages.
    ImageMultiplePickerBottomSheet(
        visible = state.openImagePicker,
        onVisibleChange = { state.openImagePicker = it },
        onPick = state::pickImages,
        defaultRequestPermissions = defaultRequestPermissions,
    )
    // The trailing lambda clears updateSuccess, which removes the overlay until the next success
    // sets the flag again.
    if (state.updateSuccess) {
        ConfettiBox(modifier = Modifier.fillMaxSize()) {
            state.updateSuccess = false
        }
    }
}

/**
 * Lays out three sections in one scrolling column: thumbnails with an add tile, interval chips and
 * aspect chips. Each tap stores an index in state, and a row marks its selected item by comparing
 * its own index with the stored one. Because indexes rather than values are stored,
 * ImageAppWidgetIntervalTimeList and ImageAppWidgetAspectList must keep their order.
 */
@Composable
private fun ImageSettingContent(
    state: ImageAppWidgetSettingState,
    modifier: Modifier = Modifier
) {
    Column(modifier = modifier.verticalScroll(rememberScrollState())) {
        Text("图片", fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 16.dp, top = 16.dp))
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A tap on a thumbnail shows that image in the preview; the widget starts with the
            // first one.
            itemsIndexed(state.images) { index, image ->
                val shape = RoundedCornerShape(8.dp)
                // Thumbnails are cropped to 64 dp. The selected one gets a 2 dp primary border and
                // the others a transparent border of the same width, so selection changes only the
                // colour. Descriptions count from 1: index 0 reads 第1张图片.
                AsyncImage(
                    model = image,
                    contentDescription = "第${index + 1}张图片",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .size(64.dp)
                        .clip(shape)
                        .border(
                            2.dp,
                            if (index == state.selectedIndex) MaterialTheme.colorScheme.primary else Color.Transparent,
                            shape
                        )
                        .clickable { state.selectedIndex = index }
                )
            }
            // The add tile always comes after the images, so it shows even when state.images is
            // empty. Tapping it opens the picker sheet.
            item {
                Box(
                    modifier = Modifier
                        .size(64.dp)
                        .clip(RoundedCornerShape(8.dp))
                        .background(MaterialTheme.colorScheme.surfaceContainerHigh)
                        .clickable { state.openImagePicker = true },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(Icons.Rounded.AddPhotoAlternate, contentDescription = "选择图片")
                }
            }
        }
        Text("切换间隔", fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 16.dp))
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // A chip is selected when its position equals intervalTimeIndex.
            itemsIndexed(ImageAppWidgetIntervalTimeList) { index, intervalTime ->
                InputChip(
                    selected = index == state.intervalTimeIndex,
                    onClick = { state.intervalTimeIndex = index },
                    label = { Text(intervalTime.text) }
                )
            }
        }
        Text("长宽比", fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 16.dp))
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // This row works the same way, keyed on imageAspectIndex.
            itemsIndexed(ImageAppWidgetAspectList) { index, aspect ->
                InputChip(
                    selected = index == state.imageAspectIndex,
                    onClick = { state.imageAspectIndex = index },
                    label = { Text(aspect.text) }
                )
            }
        }
    }
}
