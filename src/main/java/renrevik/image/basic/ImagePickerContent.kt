/*
 * Supplies the parts of the single image picker: its top bar, its folder chip row and its grid
 * cells. The folder chips write ImagePickState.selectedImageFolder, which the caller uses to
 * filter the grid. Each grid item is either a header text or a thumbnail cell. The camera button
 * creates a media store Uri and stores it in pickImageData before launching, because the
 * launcher's result is only a Boolean. ImageLoadThumbnailCell is shared, but the single picker
 * always passes order 0, so no cell here is ever drawn as chosen.
 */
package renrevik.image.basic

import android.content.Context
import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.PhotoCamera
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import renrevik.image.basic.extension.createNewImageUri
import renrevik.image.basic.imagepicker.ImagePickState
import renrevik.image.basic.imagepicker.ImagePickerItem

/**
 * Back button, title and, when isEnabled, a camera button: the photo is taken into a new media
 * store entry whose Uri pickImageData keeps for the launcher's result.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ImagePickerTopBar(
    navigateUp: () -> Unit,
    isEnabled: Boolean,
    context: Context,
    photoLauncher: ManagedActivityResultLauncher<Uri, Boolean>,
    pickImageData: MutableState<Uri?>,
) {
    // The title comes from this module's own string resource.
    CenterAlignedTopAppBar(
        title = { Text(text = stringResource(id = R.string.app_image_title)) },
        navigationIcon = {
            IconButton(onClick = navigateUp) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, null)
            }
        },
        actions = {
            if (isEnabled) {
                // The order matters. The Uri is saved before launch, since the launcher reports
                // only success or failure, and the saved Uri is the only way the caller can find
                // the new photo.
                IconButton(onClick = {
                    val uri = context.createNewImageUri()
                    pickImageData.value = uri
                    photoLauncher.launch(uri)
                }) {
                    Icon(Icons.Rounded.PhotoCamera, null)
                }
            }
        }
    )
}

/**
 * The folder chips of the single picker; a chip selects its folder, which filters the grid.
 */
@Composable
fun ImagePickerFolderList(state: ImagePickState, chipColors: SelectableChipColors) {
    LazyRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        contentPadding = PaddingValues(horizontal = 8.dp),
    ) {
        // Folder names are the keys. All has the empty name, and getAllImage never gives a bucket
        // the empty name, so the keys stay unique as long as folder names do. Selection uses data
        // class equality, so a Folder rebuilt with the same name still shows as selected.
        items(items = state.imageFolderList, key = { it.name }) { imageFolder ->
            InputChip(
                selected = state.selectedImageFolder == imageFolder,
                onClick = { state.selectedImageFolder = imageFolder },
                label = { imageFolderLabel(imageFolder) },
                colors = chipColors,
            )
        }
    }
}

/**
 * A header row or an image cell of the single picker; tapping an image hands it to onClick.
 */
@Composable
fun ImagePickerItemContent(
    item: ImagePickerItem,
    onClick: (ImagePickerItem.Image) -> Unit,
    context: Context,
) {
    // The when covers every case of the sealed interface, so a new item kind will not compile
    // until it is handled here. onClick ignores the reported order and passes the item itself.
    when (item) {
        is ImagePickerItem.Head -> Text(
            text = item.text,
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.secondary,
            modifier = Modifier.padding(top = 12.dp, bottom = 8.dp, start = 12.dp)
        )

        is ImagePickerItem.Image -> ImageLoadThumbnailCell(
            context = context,
            image = item,
            imageChooseOrder = 0,
            onImageChooseClick = { onClick(item) }
        )
    }
}

/**
 * A square thumbnail. imageChooseOrder is 0 while the image is not chosen; a chosen one is framed
 * and ticked. A tap reports the current imageChooseOrder.
 */
@Composable
fun ImageLoadThumbnailCell(
    context: Context,
    image: ImagePickerItem.Image,
    imageChooseOrder: Int,
    onImageChooseClick: (Int) -> Unit,
) {
    // Decoded at thumbnail size rather than full size.
    val request = remember(image.uri) {
        // The request is remembered per uri, so recompositions reuse it and a reused cell with
        // another uri builds a new one. 256 is the target size in pixels.
        ImageRequest.Builder(context).data(image.uri).size(256).build()
    }
    // Chosen images carry an order from 1 up; 0 or less counts as not chosen.
    val chosen = imageChooseOrder > 0
    // selectable gives the cell selected semantics. The click passes the current order, so the
    // caller can tell a chosen image (order above 0) from an unchosen one.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .padding(1.dp)
            .selectable(selected = chosen, onClick = { onImageChooseClick(imageChooseOrder) })
    ) {
        // The background colour fills the cell while the image loads or if no image appears.
        AsyncImage(
            model = request,
            contentDescription = "图片",
            contentScale = ContentScale.Crop,
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.surfaceContainerHighest)
        )
        // The frame and the tick come after the image in the Box, so they are drawn on top of it.
        if (chosen) {
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .border(3.dp, MaterialTheme.colorScheme.primary)
            )
            Icon(
                Icons.Rounded.CheckCircle,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.primary,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp)
            )
        }
    }
}
