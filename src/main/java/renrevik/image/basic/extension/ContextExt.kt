/*
 * Context and IntSize extensions that move images between content URIs, bitmaps, app cache files
 * and the shared MediaStore images collection. The decoding helpers read a URI through the
 * ContentResolver. They use ImageDecoder on Android P and later and the older MediaStore getter
 * below it, then may rescale with scaleToInclude. The cache helpers write files named from the
 * current time and return absolute paths, which bitmapFromCache and downloadCacheImage read back.
 * The save helpers insert a MediaStore row before writing bytes to it, and on Q and later they
 * mark the row pending until the write ends, as chosen by useScopedStorage.
 */
package renrevik.image.basic.extension

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.IntSize
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Evaluated once; on Q and later the save helpers target the primary external volume and use the
 * IS_PENDING flag.
 */
private val useScopedStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

fun Context.uriIsImage(uri: Uri): Boolean {
    // getType gives null for an unknown type, and the elvis operator turns that into false.
    return contentResolver.getType(uri)?.startsWith("image/") ?: false
}

suspend fun Context.suspendToast(msg: String) {
    // Main.immediate runs the toast at once if the caller is already on the main thread and
    // dispatches there otherwise.
    withContext(Dispatchers.Main.immediate) {
        Toast.makeText(this@suspendToast, msg, Toast.LENGTH_SHORT).show()
    }
}

fun Context.tryOpenInputStream(uri: Uri): InputStream? {
    return try {
        contentResolver.openInputStream(uri)
    } catch (t: Throwable) {
        null
    }
}

fun Context.getImageSizeFromUri(imageUri: Uri): IntSize {
    // The EXIF read consumes this stream, so a second stream is opened below to decode the bounds.
    val rotate = tryOpenInputStream(imageUri)?.use {
        val orientation = ExifInterface(it).getAttributeInt(
            ExifInterface.TAG_ORIENTATION,
            ExifInterface.ORIENTATION_NORMAL
        )
        // A 90 or 270 degree tag means the stored pixels are sideways, so width and height are
        // swapped to give the displayed size. For example, a stored 4000x3000 image tagged
        // ROTATE_90 yields IntSize(3000, 4000).
        orientation == ExifInterface.ORIENTATION_ROTATE_90 || orientation == ExifInterface.ORIENTATION_ROTATE_270
    } ?: return IntSize.Zero
    val size = tryOpenInputStream(imageUri)?.use {
        val options = BitmapFactory.Options()
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated, so the null return of decodeStream is ignored.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeStream(it, null, options)
        return@use if (rotate) {
            IntSize(options.outHeight, options.outWidth)
        } else {
            IntSize(options.outWidth, options.outHeight)
        }
    } ?: return IntSize.Zero
    return size
}

fun IntSize.scaleToInclude(boxSize: IntSize): IntSize {
    val w = width.toFloat()
    val h = height.toFloat()
    // The smaller ratio makes the result fit inside the box with the aspect ratio kept, and it can
    // enlarge as well as shrink. For example, 4000x3000 into 1000x1000 gives min(0.25, 0.333) =
    // 0.25, so the result is 1000x750.
    val scale = minOf(boxSize.width / w, boxSize.height / h)
    return IntSize((w * scale).roundToInt(), (h * scale).roundToInt())
}

@Suppress("DEPRECATION")
fun Context.uriToBitmap(uri: Uri, limitBoxSize: IntSize? = null): Bitmap {
    val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val source = ImageDecoder.createSource(this.contentResolver, uri)
        ImageDecoder.decodeBitmap(source)
    } else {
        MediaStore.Images.Media.getBitmap(this.contentResolver, uri)
    }
    if (limitBoxSize == null) {
        return bitmap
    }
    // Whenever a box is given, the bitmap is scaled to fit it, so small images are enlarged too,
    // unlike in uriToImageBitmapByMaxSize.
    val resizeValue = IntSize(bitmap.width, bitmap.height).scaleToInclude(limitBoxSize)
    return Bitmap.createScaledBitmap(bitmap, resizeValue.width, resizeValue.height, true)
}

fun Context.uriToNoHardwareBitmap(uri: Uri, boxSize: IntSize? = null): Bitmap {
    val bitmap = uriToBitmap(uri, boxSize)
    // ImageDecoder can return hardware-backed bitmaps. A mutable ARGB_8888 copy gives software
    // pixels that can be read and drawn on.
    return bitmap.copy(Bitmap.Config.ARGB_8888, true)
}

fun Context.uriToImageBitmapByMaxSize(uri: Uri, maxSize: IntSize): ImageBitmap {
    val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val source = ImageDecoder.createSource(this.contentResolver, uri)
        ImageDecoder.decodeBitmap(source)
    } else {
        MediaStore.Images.Media.getBitmap(this.contentResolver, uri)
    }
    // An image within maxSize on both sides is returned unscaled. Otherwise it is scaled to fit
    // within maxSize, keeping its aspect ratio.
    if (bitmap.width <= maxSize.width && bitmap.height <= maxSize.height) {
        return bitmap.asImageBitmap()
    }
    val resizeValue = IntSize(bitmap.width, bitmap.height).scaleToInclude(maxSize)
    return Bitmap.createScaledBitmap(bitmap, resizeValue.width, resizeValue.height, true).asImageBitmap()
}

/**
 * Scales to exactly the given size, so the aspect ratio is not kept, and it returns an Android
 * Bitmap rather than an ImageBitmap.
 */
fun Context.uriToImageBitmapBySize(uri: Uri, size: IntSize): Bitmap {
    val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val source = ImageDecoder.createSource(this.contentResolver, uri)
        ImageDecoder.decodeBitmap(source)
    } else {
        MediaStore.Images.Media.getBitmap(this.contentResolver, uri)
    }
    return Bitmap.createScaledBitmap(bitmap, size.width, size.height, true)
}

fun Context.bitmapFromAsset(name: String): Bitmap {
    // use closes the asset stream once decoding finishes.
    return assets.open(name).use { BitmapFactory.decodeStream(it) }
}

fun Context.bitmapFromCache(cache: String): Bitmap {
    // Expects an absolute path such as the one returned by cacheBitmap or cacheImageBytes.
    return BitmapFactory.decodeFile(cache)
}

fun Context.cacheBitmap(bitmap: Bitmap): String {
    // The name comes from the current time in milliseconds, so two calls in the same millisecond
    // write the same file.
    val cacheFile = File(externalCacheDir, "PS_CACHE_" + System.currentTimeMillis() + ".png")
    if (!cacheFile.isFile) {
        cacheFile.createNewFile()
    }
    // PNG is lossless, and the quality argument has no effect on it.
    FileOutputStream(cacheFile).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return cacheFile.absolutePath
}

fun Context.cacheImageBytes(bytes: ByteArray, extension: String): String {
    // The extension is passed without a leading dot, which is added here.
    val cacheFile = File(externalCacheDir, "PS_CACHE_" + System.currentTimeMillis() + ".$extension")
    if (!cacheFile.isFile) {
        cacheFile.createNewFile()
    }
    FileOutputStream(cacheFile).use { it.write(bytes) }
    return cacheFile.absolutePath
}

fun Context.shareImage(uri: Uri) {
    val intent = Intent()
    // A single URI is sent through ACTION_SEND_MULTIPLE, and the MIME type is fixed to PNG
    // whatever the content is.
    intent.action = Intent.ACTION_SEND_MULTIPLE
    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayListOf(uri))
    intent.type = "image/png"
    startActivity(Intent.createChooser(intent, "分享编辑图片"))
}

/**
 * Only inserts the row and returns its URI with a .jpg name; the caller writes the content, and no
 * pending flag is set.
 */
fun Context.createNewImageUri(displayName: String? = null): Uri {
    val volumeUri = if (useScopedStorage) {
        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    } else {
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }
    val values = ContentValues()
    if (!displayName.isNullOrBlank()) {
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName + ".jpg")
    } else {
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "PS" + System.currentTimeMillis() + ".jpg")
    }
    return this.contentResolver.insert(volumeUri, values)
        ?: throw Throwable("Create New Image Uri Error")
}

fun Context.downloadImage(currentBitmap: Bitmap, displayName: String? = null): Uri {
    val volumeUri = if (useScopedStorage) {
        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    } else {
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }
    val values = ContentValues()
    if (!displayName.isNullOrBlank()) {
        values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName + ".png")
    } else {
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "PS" + System.currentTimeMillis() + ".png")
    }
    if (useScopedStorage) {
        // While IS_PENDING is 1 the row stays hidden from other apps until the write below
        // completes.
        values.put(MediaStore.Images.Media.IS_PENDING, 1)
    }

    val fileUri = this.contentResolver.insert(volumeUri, values)
        ?: throw Throwable("Save Image Error")

    // If openFileDescriptor returns null, nothing is written but the URI is still returned.
    this.contentResolver.openFileDescriptor(fileUri, "w", null)?.use {
        currentBitmap.compress(Bitmap.CompressFormat.PNG, 100, FileOutputStream(it.fileDescriptor))
    }

    if (useScopedStorage) {
        // Clearing the values first means the update changes only IS_PENDING and does not resend
        // DISPLAY_NAME.
        values.clear()
        values.put(MediaStore.Images.Media.IS_PENDING, 0)
        this.contentResolver.update(fileUri, values, null, null)
    }

    return fileUri
}

fun Context.downloadCacheImage(cache: String, displayName: String? = null): Uri {
    val volumeUri = if (useScopedStorage) {
        MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
    } else {
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    }
    // The cache file's extension becomes the display name suffix, so the MediaStore name matches
    // the stored format.
    val cacheFile = File(cache)
    val values = ContentValues()
    if (!displayName.isNullOrBlank()) {
        values.put(
            MediaStore.Images.Media.DISPLAY_NAME, displayName + "." + cacheFile.extension
        )
    } else {
        values.put(
            MediaStore.Images.Media.DISPLAY_NAME,
            "PS" + System.currentTimeMillis() + "." + cacheFile.extension
        )
    }
    if (useScopedStorage) {
        values.put(MediaStore.Images.Media.IS_PENDING, 1)
    }

    val fileUri = this.contentResolver.insert(volumeUri, values)
        ?: throw Throwable("Save Image Error")

    this.contentResolver.openFileDescriptor(fileUri, "w", null)?.use {
        // The whole cache file is read into memory before it is written.
        FileOutputStream(it.fileDescriptor).write(cacheFile.readBytes())
    }

    if (useScopedStorage) {
        values.clear()
        values.put(MediaStore.Images.Media.IS_PENDING, 0)
        this.contentResolver.update(fileUri, values, null, null)
    }

    return fileUri
}

fun Context.imageUriSaveToCache(uri: Uri): String {
    val type = contentResolver.getType(uri)
    // Maps the resolver's MIME type to a file extension, for example image/png to png.
    val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type)
    // Uses internal cacheDir, unlike cacheBitmap and cacheImageBytes, which write under
    // externalCacheDir.
    val file = File(cacheDir, "${System.currentTimeMillis()}.$extension")
    if (!file.exists()) {
        file.createNewFile()
    }
    // If the stream cannot be opened, the empty file's path is still returned.
    this.contentResolver.openInputStream(uri)?.use {
        FileOutputStream(file).use { fos ->
            fos.write(it.readBytes())
        }
    }
    return file.absolutePath
}
