package renrevik.image.basic

import android.Manifest
import org.robolectric.shadows.ShadowLooper
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import androidx.compose.ui.test.SemanticsNodeInteractionCollection
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.test.core.app.ApplicationProvider
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

val photoPermissions = arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)

/**
 * Stores one plain-coloured image per entry (folder to colour; Robolectric's media store takes
 * "Pictures" or "DCIM"), each a minute newer than the one before, and grants photo access.
 * Returns their Uris, newest first.
 * PNG and JPEG alternate: the cache copies are named by the millisecond and the type's extension.
 */
fun insertImages(vararg images: Pair<String, Int>): List<Uri> {
    val context = ApplicationProvider.getApplicationContext<Context>()
    shadowOf(context as android.app.Application).grantPermissions(*photoPermissions)
    shadowOf(MimeTypeMap.getSingleton()).apply {
        addExtensionMimeTypeMapping("png", "image/png")
        addExtensionMimeTypeMapping("jpg", "image/jpeg")
    }
    return images.mapIndexed { index, (folder, color) ->
        val png = index % 2 == 0
        val uri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Images.Media.DISPLAY_NAME, if (png) "photo$index.png" else "photo$index.jpg")
            put(MediaStore.Images.Media.MIME_TYPE, if (png) "image/png" else "image/jpeg")
            put(MediaStore.Images.Media.RELATIVE_PATH, "$folder/")
        })!!
        // The store stamps DATE_ADDED with the current second, so it is set afterwards.
        context.contentResolver.update(uri, ContentValues().apply {
            put(MediaStore.Images.Media.DATE_ADDED, 1_700_000_000L + index * 60)
        }, null, null)
        // Served as a plain stream: closing a provider's file descriptor needs java.io opened to
        // Robolectric, which this JVM does not do.
        val bytes = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
                .compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 100, it)
        }.toByteArray()
        shadowOf(context.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(bytes) }
        uri
    }.reversed()
}

/**
 * The picker's thumbnails, in grid order, once [count] of them are shown. Each look is a new
 * query: a node collection keeps the nodes that its first fetch found.
 */
fun ComposeTestRule.thumbnails(count: Int): SemanticsNodeInteractionCollection {
    waitUntil(30_000) { ShadowLooper.idleMainLooper(); onAllNodesWithContentDescription("图片").fetchSemanticsNodes().size == count }
    waitForIdle()
    return onAllNodesWithContentDescription("图片")
}
