package renrevik.image.basic

import android.graphics.Color
import org.robolectric.shadows.ShadowLooper
import android.content.Context
import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.material3.InputChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.IntSize
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import renrevik.image.basic.extension.uriToImageBitmapByMaxSize
import renrevik.image.basic.imagepicker.DisplayImagesStatus
import renrevik.image.basic.imagepicker.ImageMultiplePickState
import renrevik.image.basic.imagepicker.ImagePickerBottomSheet
import renrevik.image.basic.imagepicker.ImagePickerItem
import renrevik.image.basic.imagepicker.rememberImageMultiplePickState

@RunWith(AndroidJUnit4::class)
class ImagePickerTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun singlePickerScreen_folderChipFiltersAndPickedUriReachesContent() {
        val uris = insertImages("DCIM" to Color.RED, "Pictures" to Color.BLUE, "Pictures" to Color.GREEN)
        compose.setContent {
            ImageSinglePickerScreen(defaultRequestPermissions = false, navigateUp = {}) { Text("picked $it") }
        }
        compose.thumbnails(3)
        compose.onNodeWithText("DCIM").performClick()
        compose.thumbnails(1)[0].performClick()
        compose.waitUntil(30_000) { ShadowLooper.idleMainLooper(); compose.onAllNodes(hasText("picked ${uris[2]}")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun bottomSheetReturnsThePickedUriAndCloses() {
        val uris = insertImages("Pictures" to Color.RED, "Pictures" to Color.BLUE)
        var visible by mutableStateOf(true)
        var picked: Uri? = null
        compose.setContent { ImagePickerBottomSheet(visible = visible, onVisibleChange = { visible = it }) { picked = it } }
        compose.thumbnails(2)[1].performClick()
        assertEquals(uris[1], picked)
        assertFalse(visible)
    }

    @Test
    fun multiplePickerDeselectsAnyChosenImageAndPicksNoFewerThanMinCount() {
        val uris = insertImages("Pictures" to Color.RED, "Pictures" to Color.BLUE, "Pictures" to Color.GREEN)
        var picked: List<Uri>? = null
        compose.setContent {
            ImageMultiplePicker(navigateUp = {}, onPick = { picked = it }, minCount = 2, defaultRequestPermissions = false)
        }
        compose.thumbnails(3).apply { get(0).performClick(); get(1).performClick(); get(2).performClick() }
        compose.thumbnails(3).apply { get(1).performClick(); get(2).performClick() }
        compose.onNodeWithText("确定（1，至少 2 张）").performClick()
        assertNull(picked)
        compose.thumbnails(3)[2].performClick()
        compose.onNodeWithText("确定（2，至少 2 张）").performClick()
        assertEquals(listOf(uris[0], uris[2]), picked)
    }

    @Test
    fun largeImageIsFittedWithinMaxSizeKeepingItsShape() {
        val uri = insertImages("Pictures" to Color.RED)[0]
        val bitmap = ApplicationProvider.getApplicationContext<Context>().uriToImageBitmapByMaxSize(uri, IntSize(20, 10))
        assertEquals(IntSize(10, 10), IntSize(bitmap.width, bitmap.height))
    }

    @Test
    fun folderChipRowFiltersTheMultiplePickersImages() {
        insertImages("DCIM" to Color.RED, "Pictures" to Color.BLUE)
        lateinit var state: ImageMultiplePickState
        compose.setContent {
            state = rememberImageMultiplePickState(maxCount = 10)
            LaunchedEffect(state) { state.refreshImages() }
            val chips = ImageFolderChipRow(state, InputChipDefaults.inputChipColors())
            AnimatedVisibility(visible = true) { chips(this) }
        }
        fun shown() = (state.displayImagesStatus as? DisplayImagesStatus.Success)?.images?.filterIsInstance<ImagePickerItem.Image>()?.size
        compose.waitUntil(30_000) {
            ShadowLooper.idleMainLooper(); shown() == 2 && compose.onAllNodesWithText("DCIM").fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithText("DCIM").performClick()
        compose.waitUntil(30_000) { ShadowLooper.idleMainLooper(); shown() == 1 }
        compose.onNodeWithText("所有").performClick()
        compose.waitUntil(30_000) { ShadowLooper.idleMainLooper(); shown() == 2 }
    }
}
