/*
 * Keeps an image picker's state as Compose state: the loaded images, the folder list, the selected
 * folder and a display status. Once remembered, it runs a background watcher that filters images
 * by the selected folder, turns them into header and image entries, and publishes Empty or
 * Success. refreshImages works only after onRemembered, since it launches in that scope; it
 * refills both lists, and the watcher reacts. Forgetting or abandoning the state cancels the
 * scope.
 */
package renrevik.image.basic.imagepicker

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class ImagePickState(
    private val context: Context,
) : RememberObserver {

    /**
     * Null until onRemembered and again after cancellation, so refreshImages does nothing then.
     */
    private var rememberScope: CoroutineScope? = null

    private val allImageItemList: SnapshotStateList<ImageItem> = mutableStateListOf()

    var displayImagesStatus by mutableStateOf<DisplayImagesStatus>(DisplayImagesStatus.Loading)

    var selectedImageFolder by mutableStateOf<ImageFolderType>(ImageFolderType.All)

    val imageFolderList: SnapshotStateList<ImageFolderType> = mutableStateListOf()

    /**
     * Puts one leading head first, then every image, adding a date head where addDate changes once
     * more than ten images are already placed. Example: with items 0 to 11 sharing a date, item
     * 12's new date gets a head because index is 12; a change at item 5 gets none.
     */
    private fun imageItemListToImagePickerItemList(imageItemList: List<ImageItem>): List<ImagePickerItem> {
        if (imageItemList.isEmpty()) {
            return emptyList()
        }
        val resultList = mutableListOf<ImagePickerItem>()
        var index = 0
        var lastUpdateDate = ""
        resultList.add(ImagePickerItem.Head("最近"))
        imageItemList.forEach { imageItem ->
            // Date headers start only after the first ten "recent" items
            if (lastUpdateDate.isNotBlank() &&
                imageItem.addDate != lastUpdateDate &&
                index > 10
            ) {
                resultList.add(ImagePickerItem.Head(imageItem.addDate))
            }
            resultList.add(ImagePickerItem.Image(imageItem.uri, imageItem.id))
            index++
            lastUpdateDate = imageItem.addDate
        }
        return resultList
    }


    override fun onRemembered() {
        // Stops a second remember from starting a duplicate watcher.
        if (rememberScope != null) return
        rememberScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        rememberScope?.launch {
            // Reruns on a change to either source; toList hands over a fresh copy each time so the
            // values can be compared.
            combine(
                snapshotFlow { selectedImageFolder },
                snapshotFlow { allImageItemList.toList() },
            ) { selectImageFolderType, imageItemList ->
                if (selectImageFolderType == ImageFolderType.All) {
                    imageItemList
                } else {
                    // Any other folder type keeps only items whose folder string equals that
                    // type's name.
                    imageItemList.filter {
                        it.folder == selectImageFolderType.name
                    }
                }
            }.distinctUntilChanged()
                .map { imageItemListToImagePickerItemList(it) }
                .map {
                    if (it.isEmpty()) {
                        DisplayImagesStatus.Empty
                    } else {
                        DisplayImagesStatus.Success(it)
                    }
                }.catch {
                    // On an error the status falls back to Empty and this watcher stops.
                    displayImagesStatus = DisplayImagesStatus.Empty
                }.collectLatest {
                    displayImagesStatus = it
                }
        }

    }

    fun refreshImages() {
        rememberScope?.launch {
            // Loads the images on the scope's Default dispatcher.
            flow { emit(getAllImage(context)) }.collectLatest {
                // One refresh fills the lists at a time, as refreshes run on several threads.
                synchronized(allImageItemList) {
                    // Both lists are cleared first, so an empty load leaves no folders and no
                    // images, which the watcher shows as Empty.
                    imageFolderList.clear()
                    allImageItemList.clear()
                    if (it.isNotEmpty()) {
                        // All comes first, then each distinct folder in the order it first
                        // appears.
                        imageFolderList.add(ImageFolderType.All)
                        val allFolder = it.map { i -> i.folder }.distinct()
                        imageFolderList.addAll(allFolder.map { i -> ImageFolderType.Folder(i) })
                        allImageItemList.addAll(it)
                    }
                }
            }
        }
    }

    override fun onAbandoned() {
        // Cancelling ends the watcher and any pending refresh; the null lets a later onRemembered
        // start again.
        rememberScope?.cancel()
        rememberScope = null
    }

    override fun onForgotten() {
        rememberScope?.cancel()
        rememberScope = null
    }
}

@Composable
fun rememberImagePickState(): ImagePickState {
    val context = LocalContext.current
    // With no keys, the context captured on first composition is kept for the state's whole life.
    return remember { ImagePickState(context) }
}
