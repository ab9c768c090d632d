/*
 * Shows a horizontally scrolling row of chips, one per image folder in the pick state, highlights
 * the selected folder and changes the selection on tap. An instance is called as a composable from
 * inside an AnimatedVisibility block. The list content reads the folder list and the current
 * selection from the shared ImageMultiplePickState. The top-level helpers build each chip's click
 * action, which writes the tapped folder back into that same state, and its label.
 */
package renrevik.image.basic

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SelectableChipColors
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import renrevik.image.basic.imagepicker.ImageFolderType
import renrevik.image.basic.imagepicker.ImageMultiplePickState

/**
 * Composable content for an AnimatedVisibility: call it with the scope, as in
 * `AnimatedVisibility(visible) { chipRow(this) }`.
 */
class ImageFolderChipRow(
    private val imagePickState: ImageMultiplePickState,
    private val chipColors: SelectableChipColors,
) {

    /**
     * Declaring this as invoke lets an instance be called like a function inside the visibility
     * block.
     */
    @Composable
    operator fun invoke(scope: AnimatedVisibilityScope) {

        // The content lambda is remembered, so it is rebuilt only when the pick state or chip
        // colors object changes; it reads the folder list when the row runs it.
        val content: LazyListScope.() -> Unit = remember(imagePickState, chipColors) {
            {

                // With a null key, items are keyed by position; a chip shows as selected when its
                // folder equals the state's selected folder.
                items(
                    items = imagePickState.imageFolderList,
                    key = null,
                    itemContent = { imageFolder ->

                        val active = imagePickState.selectedImageFolder == imageFolder

                        val shape = RoundedCornerShape(16.dp)

                        val onClick = remember(imagePickState, imageFolder) {
                            // Remembering per state and folder hands the chip the same lambda
                            // across recompositions.
                            imageFolderClick(imagePickState, imageFolder)
                        }

                        InputChip(
                            selected = active,
                            onClick = onClick,
                            label = { imageFolderLabel(imageFolder) },
                            shape = shape,
                            colors = chipColors,
                            border = null
                        )
                    }
                )
            }
        }

        // The row spans the full width on the surface color, with 16dp side padding, 8dp bottom
        // padding and 8dp between chips.
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .background(MaterialTheme.colorScheme.surface),
            contentPadding = PaddingValues(start = 16.dp, top = 0.dp, end = 16.dp, bottom = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),

            content = content
        )
    }
}

/**
 * Selecting a folder makes the pick state show only that folder's images.
 */
internal fun imageFolderClick(
    imagePickState: ImageMultiplePickState,
    imageFolder: ImageFolderType
): () -> Unit = { imagePickState.selectedImageFolder = imageFolder }

/**
 * The folder's name; All, whose name is empty, reads "所有".
 */
@Composable
internal fun imageFolderLabel(imageFolder: ImageFolderType) {
    // ifEmpty replaces only a zero-length name, so a name made of spaces is shown unchanged.
    Text(text = imageFolder.name.ifEmpty { "所有" })
}
