/*
 * Holds the state of a Compose multi-image picker. A refresh loads all images in the background
 * into a master list and a folder list. A flow started when the state is remembered combines that
 * list with the selected folder, filters and groups it under date headers, and publishes the
 * result as displayImagesStatus. The coroutine scope exists only between onRemembered and
 * onForgotten or onAbandoned, so refreshImages does nothing before the state is remembered.
 */
package renrevik.image.basic.imagepicker

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.Composable
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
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

/**
 * 图片多选选择器
 */
class ImageMultiplePickState(
    internal val context: Context,
    private val maxCount: Int
) :
    RememberObserver {
    private var rememberScope: CoroutineScope? = null
    internal val allImageItemList =
        mutableStateListOf<ImageItem>() // 所有图片项目列表
    var displayImagesStatus by mutableStateOf<DisplayImagesStatus>(DisplayImagesStatus.Loading) // 展示图片列表
    var selectedImageFolder by mutableStateOf<ImageFolderType>(ImageFolderType.All) // 选择的文件夹
    val imageFolderList = mutableStateListOf<ImageFolderType>() // 图片文件夹列表
    val selectedImageList =
        mutableStateListOf<ImagePickerItem.Image>() // 已选择的图片列表

    /**
     * Always starts with a "最近" header, then adds a date header only when the date changes, the
     * previous date is not blank and more than ten items came before. For example, with 12 items
     * on date A then 3 on date B, the first B item has index 12, so a B header is added; if B
     * began at the fifth item, no header is added and those items stay under "最近".
     */
    internal fun imageItemListToImagePickerItemList(imageItemList: List<ImageItem>): List<ImagePickerItem> {
        if (imageItemList.isEmpty()) return listOf()
        val target = mutableListOf<ImagePickerItem>()
        target.add(ImagePickerItem.Head("最近"))
        var previousDate = ""
        var index = 0
        for (imageItem in imageItemList) {
            if (previousDate.isNotBlank() && imageItem.addDate != previousDate && index > 10) {
                target.add(ImagePickerItem.Head(imageItem.addDate))
            }
            target.add(ImagePickerItem.Image(imageItem.uri, imageItem.id))
            previousDate = imageItem.addDate
            index++
        }
        return target
    }

    override fun onAbandoned() {
        rememberScope?.cancel()
        rememberScope = null
    }

    override fun onForgotten() {
        rememberScope?.cancel()
        rememberScope = null
    }

    override fun onRemembered() {
        // Stops a second onRemembered from starting a second collector.
        if (rememberScope != null) return
        // SupervisorJob keeps a failing refresh from cancelling the display flow;
        // Dispatchers.Default means state is written from background threads.
        rememberScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        rememberScope?.launch {
            // Any upstream error is caught, sets Empty and ends this collection, so no later
            // updates are shown until the state is remembered again.
            snapshotFlow { selectedImageFolder }
                .combine(
                    snapshotFlow {
                        // Copying the list gives snapshotFlow a new value whenever the contents
                        // change, and lets distinctUntilChanged compare by content.
                        allImageItemList.toList()
                    }
                ) { imageFolderType, list ->
                    if (imageFolderType == ImageFolderType.All) {
                        list
                    } else {
                        // Folders are matched by name against each item's folder string.
                        list.filter { it.folder == imageFolderType.name }
                    }
                }.distinctUntilChanged()
                .map { imageItemListToImagePickerItemList(it) }
                .map { pickerItemList ->
                    if (pickerItemList.isEmpty()) {
                        // An empty filtered list maps to an empty picker list, so it shows Empty.
                        DisplayImagesStatus.Empty
                    } else {
                        DisplayImagesStatus.Success(pickerItemList)
                    }
                }.catch { displayImagesStatus = DisplayImagesStatus.Empty }
                .collectLatest {
                    displayImagesStatus = it
                }
        }
    }

    fun refreshImages() {
        rememberScope?.launch {
            // getAllImage runs on the Default dispatcher, off the main thread.
            flow { emit(getAllImage(context)) }.collectLatest { imageItems ->
                // One refresh fills the lists at a time, as refreshes run on several threads.
                synchronized(allImageItemList) {
                    imageFolderList.clear()
                    allImageItemList.clear()
                    if (imageItems.isNotEmpty()) {
                        imageFolderList.add(ImageFolderType.All)
                        val folders = imageItems.map { it.folder }.distinct().map {
                            ImageFolderType.Folder(it)
                        }
                        imageFolderList.addAll(folders)
                        allImageItemList.addAll(imageItems)
                    }
                }
            }
        }
    }

    fun selectImage(imageItem: ImagePickerItem.Image) {
        // Tapping an already selected image removes it.
        if (selectedImageList.contains(imageItem)) {
            selectedImageList.remove(imageItem)
        } else {
            // At the cap, only a toast is shown and nothing is added.
            if (selectedImageList.size >= maxCount) {
                Toast.makeText(context, "图片选择超过最大限制", Toast.LENGTH_SHORT).show()
            } else {
                selectedImageList.add(imageItem)
            }
        }
    }
}

@Composable
fun rememberImageMultiplePickState(maxCount: Int): ImageMultiplePickState {
    val context = LocalContext.current
    // Keyed on maxCount, so a new maxCount creates a fresh state and drops the current selection.
    return remember(maxCount) { ImageMultiplePickState(context, maxCount) }
}
