/*
 * Robolectric tests for the photo widget. Photos are inserted into the media store, picked through
 * the setting screen and saved in the widget's Glance state, ImageWidgetData, whose displayCache
 * names the photo being shown. ImageWidgetWork moves displayCache along the list. The widget's
 * update schedules a periodic unique work named after the GlanceId, and deleting the widget
 * cancels it. Native graphics mode gives the drawn bitmaps real pixels, which showsRed reads to
 * tell the red and blue photos apart.
 */
package renrevik.concise.widgets.image

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageDecoder
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import renrevik.concise.widgets.WidgetHost
import renrevik.concise.widgets.all
import renrevik.concise.widgets.image.widget.ImageAppWidget
import renrevik.concise.widgets.image.widget.ImageAppWidgetReceiver
import renrevik.concise.widgets.image.widget.ImageWidgetData
import renrevik.concise.widgets.image.widget.ImageWidgetGlanceStateDefinition
import renrevik.concise.widgets.image.widget.ImageWidgetWork
import renrevik.image.basic.insertImages
import renrevik.image.basic.photoPermissions
import renrevik.image.basic.thumbnails
import java.io.File
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class ImageAppWidgetTest {
    @get:Rule
    val compose = createComposeRule()
    /**
     * The widget is hosted with a minimum size of 400 by 400.
     */
    private val host = WidgetHost(ImageAppWidgetReceiver::class.java, minWidth = 400, minHeight = 400)
    private val ctx = host.ctx

    init {
        // Robolectric's native ImageDecoder, when first used on a worker thread (Coil decodes on
        // one), can take this thread's JNIEnv and abort the JVM; so the first decode is made here.
        File(ctx.cacheDir, "first.png").apply {
            // A 1×1 PNG is enough, because only the decode matters; the resulting bitmap is thrown
            // away.
            outputStream().use { Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            ImageDecoder.decodeBitmap(ImageDecoder.createSource(this))
        }
    }

    @After
    fun tearDown() = host.close()

    /**
     * Binds the numeric id and returns the GlanceId that the Glance state calls take.
     */
    private fun bind(id: Int) = host.glanceId(host.bind(id))

    /** Whether the widget shows a decoded photo whose centre is mostly red (else blue). */
    private fun showsRed(id: Int): Boolean? = host.shadowAwm.getViewFor(id)?.all<ImageView>()
        ?.firstNotNullOfOrNull { (it.drawable as? BitmapDrawable)?.bitmap }
        ?.getPixel(10, 10)?.let { Color.red(it) > Color.blue(it) }

    /**
     * The unique work's name is the GlanceId's string. single() fails unless exactly one WorkInfo
     * is under that name, so a reschedule has to replace the old work, not add to it.
     */
    private fun work(glanceId: Any): WorkInfo =
        WorkManager.getInstance(ctx).getWorkInfosForUniqueWork(glanceId.toString()).get().single()

    @Test
    fun pickedPhotosAreSavedToPlacedWidget_workRotatesThem() {
        // Newest first in the picker: blue, then red.
        insertImages("Pictures" to Color.RED, "Pictures" to Color.BLUE)
        val glanceId = bind(21)
        // widgetId 21 matches the id bound above, so saving writes to that widget.
        compose.setContent { ImageAppWidgetSettingScreen(defaultRequestPermissions = false, widgetId = 21, navigateUp = {}) }
        compose.onNodeWithContentDescription("选择图片").performClick()
        // The folder holding every photo gives the same list: the grid stays.
        compose.thumbnails(2)
        compose.onNodeWithText("Pictures (2)").performClick()
        // Clicking index 0 and then index 1 picks blue and then red, and that order is kept in the
        // saved list.
        compose.thumbnails(2).apply { get(0).performClick(); get(1).performClick() }
        // The confirm label shows the number picked, 2, and the minimum of 1.
        compose.onNodeWithText("确定（2，至少 1 张）").performClick()
        compose.onNodeWithText("30分钟").performClick()
        compose.onNodeWithText("16:9").performClick()
        // The picked photos are copied to the cache in the background; the thumbnail row shows them.
        compose.waitUntil(30_000) { compose.onAllNodesWithContentDescription("第2张图片").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("更新组件").performClick()

        // Reads the stored state afresh on each call, so each check sees the latest write.
        fun data() = runBlocking { getAppWidgetState<ImageWidgetData>(ctx, ImageWidgetGlanceStateDefinition, glanceId) }
        host.pumpUntil("saved photos") { data().images.size == 2 }
        assertEquals(30.minutes, data().duration)
        // 16 / 9f is the 16:9 choice as a Float, about 1.778.
        assertEquals(16 / 9f, data().aspect)
        // The first picked photo, blue, is shown first.
        assertEquals(data().images[0], data().displayCache)
        host.pumpUntil("blue photo drawn") { showsRed(21) == false }

        // The worker is built directly with widgetId 21, so doWork runs at once instead of waiting
        // for the schedule.
        val worker = TestListenableWorkerBuilder<ImageWidgetWork>(ctx, workDataOf("widgetId" to 21)).build()
        runBlocking { worker.doWork() }
        // One run moves from entry 0 to entry 1; with two photos, the next run wraps back to entry
        // 0.
        assertEquals(data().images[1], data().displayCache)
        host.pumpUntil("red photo drawn") { showsRed(21) == true }
        runBlocking { worker.doWork() }
        assertEquals(data().images[0], data().displayCache)
    }

    @Test
    fun changedIntervalReschedulesTheWork_deletingTheWidgetCancelsIt() {
        val glanceId = bind(22)
        // Writing the state and then updating the widget is what schedules the work with the
        // stored interval.
        fun store(data: ImageWidgetData) = runBlocking {
            updateAppWidgetState(ctx, ImageWidgetGlanceStateDefinition, glanceId) { data }
            ImageAppWidget.update(ctx, glanceId)
        }
        store(ImageWidgetData(duration = 30.minutes))
        // 30 minutes is a repeat interval of 1,800,000 ms.
        host.pumpUntil("work every 30 minutes") { work(glanceId).periodicityInfo!!.repeatIntervalMillis == 30.minutes.inWholeMilliseconds }
        store(ImageWidgetData(duration = 6.hours))
        // 6 hours is 21,600,000 ms, still under a single WorkInfo for the same name.
        host.pumpUntil("work every 6 hours") { work(glanceId).periodicityInfo!!.repeatIntervalMillis == 6.hours.inWholeMilliseconds }

        // The broadcast the system sends when widget 22 is deleted, sent to this provider.
        ctx.sendBroadcast(
            Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(host.provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 22)
        )
        host.pumpUntil("work cancelled") { work(glanceId).state == WorkInfo.State.CANCELLED }
    }

    @Test
    fun eachPlacedWidgetKeepsItsOwnState() {
        // Ids 23 and 24 get aspects 1f and 2f. Reading back [1f, 2f] shows that neither write
        // touched the other id's store.
        val glanceIds = listOf(bind(23), bind(24))
        runBlocking {
            glanceIds.forEachIndexed { index, glanceId ->
                updateAppWidgetState(ctx, ImageWidgetGlanceStateDefinition, glanceId) { ImageWidgetData(aspect = index + 1f) }
            }
            assertEquals(listOf(1f, 2f), glanceIds.map { getAppWidgetState<ImageWidgetData>(ctx, ImageWidgetGlanceStateDefinition, it).aspect })
        }
    }

    @Test
    fun withoutPhotoAccessThePickerShowsThePermissionHint() {
        insertImages("Pictures" to Color.RED)
        // Denies every permission in photoPermissions, so the picker cannot list the inserted
        // photo.
        shadowOf(ctx as android.app.Application).denyPermissions(*photoPermissions)
        compose.setContent { ImageAppWidgetSettingScreen(defaultRequestPermissions = false, widgetId = null, navigateUp = {}) }
        compose.onNodeWithContentDescription("选择图片").performClick()
        compose.waitUntil(30_000) { compose.onAllNodes(androidx.compose.ui.test.hasText("相册存储权限")).fetchSemanticsNodes().isNotEmpty() }
        // The picker then shows no thumbnails, and the empty-folder text below.
        compose.thumbnails(0)
        compose.onNodeWithText("没有照片~").assertExists()
    }
}
