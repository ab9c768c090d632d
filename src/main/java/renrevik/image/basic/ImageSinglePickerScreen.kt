/*
 * Shows an image picker until an image is chosen, then switches to the caller's content for that
 * Uri with an animated transition. The chosen Uri is held in remembered state, so it survives
 * recomposition. Nothing here sets it back to null.
 */
package renrevik.image.basic

import android.net.Uri
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import renrevik.common.basic.widget.BasicAnimateContent

@Composable
fun ImageSinglePickerScreen(
    defaultRequestPermissions: Boolean,
    navigateUp: () -> Unit,
    content: @Composable (Uri) -> Unit
) {
    var imageUri by remember { mutableStateOf<Uri?>(null) }
    BasicAnimateContent(imageUri, null, false, "Image Single Picker") {
        if (it == null) {
            ImagePicker(defaultRequestPermissions, Modifier.fillMaxSize(), navigateUp = navigateUp) {
                imageUri = it
            }
        }else {
            content(it)
        }
    }
}
