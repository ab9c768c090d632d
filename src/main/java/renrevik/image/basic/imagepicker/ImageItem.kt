/*
 * Defines the data the image picker uses and loads it from the media store. getAllImage reads
 * every image row into an ImageItem. The grid shows ImagePickerItem entries, either headers or
 * images. Folder chips are ImageFolderType values, and DisplayImagesStatus tells whether the grid
 * is loading, empty or filled.
 */
package renrevik.image.basic.imagepicker

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * One image of the media store: folder is its bucket name, addDate the day it was added.
 */
data class ImageItem(
    val uri: Uri,
    val id: Long,
    val folder: String,
    val addDate: String
)

sealed interface ImagePickerItem {
    /**
     * A grid header spanning the whole row.
     */
    data class Head(val text: String) : ImagePickerItem

    data class Image(val uri: Uri, val id: Long) : ImagePickerItem
}

/**
 * A folder chip; All has the empty name and shows every image.
 */
sealed interface ImageFolderType {
    /**
     * The name is also the chip's list key, so it must be unique across the folder list.
     */
    val name: String

    data object All : ImageFolderType {
        override val name: String = ""
    }

    data class Folder(override val name: String) : ImageFolderType
}

/**
 * Loading, Empty and Success exclude one another. Success carries the grid items, headers
 * included.
 */
sealed interface DisplayImagesStatus {
    data object Loading : DisplayImagesStatus
    data object Empty : DisplayImagesStatus
    data class Success(val images: List<ImagePickerItem>) : DisplayImagesStatus
}

/**
 * Every image of the media store, newest first, each with its folder (bucket) name.
 */
fun getAllImage(context: Context): List<ImageItem> {
    // The projection limits the cursor to these three columns.
    val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    val projection = arrayOf(
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Images.Media.DATE_ADDED,
    )
    // Dates are day strings in the default time zone, so all images added on the same local day
    // share one addDate.
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    val result = mutableListOf<ImageItem>()
    // There is no selection filter, so every image the query can see is returned. If query returns
    // null, the use block is skipped and the list is empty.
    context.contentResolver.query(
        collection, projection, null, null, "${MediaStore.Images.Media.DATE_ADDED} DESC"
    )?.use { cursor ->
        val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
        val folderColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
        val dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)
        // Each row's Uri is the collection Uri with the id appended; id 42 gives a Uri ending in
        // /42.
        while (cursor.moveToNext()) {
            val id = cursor.getLong(idColumn)
            result.add(
                ImageItem(
                    uri = ContentUris.withAppendedId(collection, id),
                    id = id,
                    // The empty name belongs to All, so an image without a bucket goes to "其他".
                    folder = cursor.getString(folderColumn).orEmpty().ifEmpty { "其他" },
                    // DATE_ADDED is in seconds.
                    addDate = dateFormat.format(Date(cursor.getLong(dateColumn) * 1000)),
                )
            )
        }
    }
    return result
}
