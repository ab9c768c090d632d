/*
 * Robolectric tests for the text widget. The widget stores a text, a font index and the path of a
 * cached bitmap in its Glance state, and draws that bitmap, or R.drawable.pexels when there is
 * none. The setting screen makes the bitmap by capturing its Compose preview, so the class turns
 * on Robolectric's native renderer for its run, swaps in the device GraphicsLayer snapshot around
 * each test, and draws the window once by hand before saving. bind sets the widgetId that
 * glanceId, status and the widget view helpers all read.
 */
package renrevik.concise.widgets.text

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.RenderNode
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.activity.ComponentActivity
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import java.io.File
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import renrevik.concise.widgets.R
import renrevik.concise.widgets.text.model.TextAppWidgetStatus
import renrevik.concise.widgets.text.model.TextAppWidgetStatusGlanceStateDefinition
import renrevik.concise.widgets.text.widget.TextAppWidget
import renrevik.concise.widgets.text.widget.TextAppWidgetReceiver
import sun.misc.Unsafe

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class TextAppWidgetTest {
    companion object {
        /**
         * Robolectric reads this system property; it is cleared after the class, so other test
         * classes run without it.
         */
        private const val HARDWARE_RENDERER = "robolectric.screenshot.hwrdr.native"

        @JvmStatic @BeforeClass
        fun nativeRenderer() { System.setProperty(HARDWARE_RENDERER, "true") }

        @JvmStatic @AfterClass
        fun noNativeRenderer() { System.clearProperty(HARDWARE_RENDERER) }
    }

    /**
     * An activity rule rather than a plain compose rule, so the test can reach the window's decor
     * view.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val shadowAwm = shadowOf(AppWidgetManager.getInstance(ctx))
    /**
     * Set by bind; every helper below that needs an id reads it, so bind has to come first.
     */
    private var widgetId = 0

    /** Binds a placed widget; ids no other widget kind's test uses, since Glance keeps one store per id. */
    private fun bind(id: Int) {
        widgetId = id
        // This works only because setUp allows binding.
        AppWidgetManager.getInstance(ctx).bindAppWidgetIdIfAllowed(id, ComponentName(ctx, TextAppWidgetReceiver::class.java))
    }

    /**
     * Under Robolectric, Compose snapshots a GraphicsLayer on a software canvas, which cannot draw the
     * RenderNode the layer is on API 35; [name] picks the snapshot, LayerSnapshotV28 being a device's.
     */
    private fun useLayerSnapshot(name: String) {
        // forName initializes the class first, so its static initializer cannot overwrite the choice
        val field = Class.forName(GraphicsLayer::class.java.name).getDeclaredField("SnapshotImpl")
        // The JDK's Unsafe instance is fetched by reflection; writing through it sets the static
        // field directly, whatever its modifiers.
        val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
        // The named class is a Kotlin object, so its INSTANCE field holds the one snapshot to
        // install.
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field),
            Class.forName("androidx.compose.ui.graphics.layer.$name").getField("INSTANCE").get(null))
    }

    @Before
    fun setUp() {
        useLayerSnapshot("LayerSnapshotV28")
        // A synchronous executor runs enqueued work at once, on the thread that enqueues it.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            ctx, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        val provider = ComponentName(ctx, TextAppWidgetReceiver::class.java)
        // Glance's loading layout serves as the initial layout for the installed provider.
        shadowAwm.addInstalledProvider(AppWidgetProviderInfo().apply {
            this.provider = provider
            initialLayout = androidx.glance.appwidget.R.layout.glance_default_loading_layout
        })
        // Recreating the views on every update keeps getViewFor in step with the latest
        // RemoteViews.
        shadowAwm.setAlwaysRecreateViewsDuringUpdate(true)
        shadowAwm.setAllowedToBindAppWidgets(true)
    }

    @After
    fun tearDown() {
        // Puts LayerSnapshotV21 back, so later tests in the same JVM do not keep the V28 choice.
        useLayerSnapshot("LayerSnapshotV21")
        // Waits for the cancellation to finish, then runs what it posted to the main looper.
        WorkManager.getInstance(ctx).cancelAllWork().result.get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Looked up afresh on each read, so it follows the latest bind.
     */
    private val glanceId get() = runBlocking { GlanceAppWidgetManager(ctx).getGlanceIdBy(widgetId) }

    private fun status() = runBlocking {
        getAppWidgetState(ctx, TextAppWidgetStatusGlanceStateDefinition, glanceId)
    }

    /**
     * Polls cond for up to 20 s. Each round advances the main looper by 16 ms, about one frame,
     * and sleeps 5 ms so background threads can work. On timeout, the failure shows the stored
     * status and the widget's drawables. A condition that is already true returns without idling.
     */
    private fun pumpUntil(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!cond()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            check(System.currentTimeMillis() < end) { "timed out: ${status()}, widget images ${widgetImages()}" }
            Thread.sleep(5)
        }
    }

    /**
     * Collects ImageViews depth-first, in child order.
     */
    private fun View.images(): List<ImageView> = when (this) {
        is ImageView -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).images() }
        else -> emptyList()
    }

    /**
     * Empty when the widget has no view yet.
     */
    private fun widgetImages() = shadowAwm.getViewFor(widgetId)?.images().orEmpty().map { it.drawable }

    /**
     * Only the first image counts; anything other than a BitmapDrawable gives null.
     */
    private fun widgetBitmap(): Bitmap? = (widgetImages().firstOrNull() as? BitmapDrawable)?.bitmap

    /** Opens the setting screen of the placed widget, once its stored text has been loaded. */
    private fun openScreen(id: Int, storedText: String) {
        bind(id)
        runBlocking {
            updateAppWidgetState(ctx, TextAppWidgetStatusGlanceStateDefinition, glanceId) {
                TextAppWidgetStatus(text = storedText)
            }
        }
        rule.setContent { TextAppWidgetSettingScreen(appWidgetId = widgetId, navigateUp = {}) }
        // Waits until an editable field shows the stored text, which means the state has been
        // loaded into the screen.
        rule.waitUntil(5_000) { rule.onAllNodes(hasSetTextAction() and hasText(storedText)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun typedTextIsCapturedStoredAndDrawnByTheWidget() {
        openScreen(id = 91, storedText = "old")
        // onNode requires exactly one text field on screen.
        rule.onNode(hasSetTextAction()).performTextReplacement("Hello widget")
        // This font is stored as textFontIndex 1, as checked below.
        rule.onNodeWithText("即墨体").performClick()
        rule.waitForIdle()
        // Robolectric makes no draw passes of its own: draw the window once, as a frame would.
        val root = rule.activity.window.decorView
        RenderNode("frame").apply { setPosition(0, 0, root.width, root.height) }.run {
            root.draw(beginRecording())
            // Only the draw pass matters; the recorded node is not used again.
            endRecording()
        }

        rule.onNodeWithText("更新组件").performClick()
        // Waits for both the stored text and a drawn bitmap, since the update writes the state and
        // also redraws the widget.
        pumpUntil { status().text == "Hello widget" && widgetBitmap() != null }

        val stored = status()
        assertEquals(1, stored.textFontIndex)
        assertTrue(File(stored.cache).isFile)
        // Decodes the cached file, so its size and pixels can be compared.
        val cached = BitmapFactory.decodeFile(stored.cache)
        // The captured card is the preview text plus its 24.dp padding on each side.
        val text = rule.onNode(hasText("Hello widget") and !hasSetTextAction()).fetchSemanticsNode().size
        // 24 dp per side is converted at the display density, truncated, then doubled. At a
        // density of 2, a 300×60 text node gives a 396×156 bitmap.
        val padding = (24 * ctx.resources.displayMetrics.density).toInt() * 2
        assertEquals(text.width + padding, cached.width)
        assertEquals(text.height + padding, cached.height)
        // sameAs checks that the widget draws exactly the cached bitmap.
        assertTrue(widgetBitmap()!!.sameAs(cached))
    }

    @Test
    fun failedCaptureShowsMessageAndStoresNothing() {
        openScreen(id = 92, storedText = "old")
        // Never drawn, so the capture has nothing recorded and fails.
        rule.onNodeWithText("更新组件").performClick()
        rule.waitUntil(5_000) { rule.onAllNodesWithText("小组件保存出现问题，请稍后重试").fetchSemanticsNodes().isNotEmpty() }
        // After the failed capture, the cache path stays empty.
        assertEquals("", status().cache)
        rule.onNodeWithText("OK").performClick()
        // OK closes the error dialog.
        rule.onNode(isDialog()).assertDoesNotExist()
    }

    @Test
    fun pickedTextReplacesTheTypedOne() {
        openScreen(id = 94, storedText = "old")
        // The clickable node inside the text field, found in the unmerged tree, opens the text
        // picker.
        rule.onNode(hasClickAction() and hasAnyAncestor(hasSetTextAction()), useUnmergedTree = true).performClick()
        // Waits for the category 温暖 to show before opening it.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("温暖").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("温暖").performClick()
        val picked = "愿你被这个世界温柔以待。"
        // The 星号 icon in the row holding the sentence picks that sentence.
        rule.onNode(hasContentDescription("星号") and hasAnyAncestor(hasAnyChild(hasText(picked)))).performClick()
        // The picked sentence now fills the text field in place of "old".
        rule.onNode(hasSetTextAction() and hasText(picked)).assertExists()
    }

    @Test
    fun widgetWithoutCacheDrawsThePlaceholder() {
        bind(93)
        // A bound id with no stored state is drawn straight away.
        runBlocking { TextAppWidget.update(ctx, glanceId) }
        pumpUntil { widgetBitmap() != null }
        val placeholder = BitmapFactory.decodeResource(ctx.resources, R.drawable.pexels)
        // With no cache, the widget draws the pexels drawable.
        assertTrue(widgetBitmap()!!.sameAs(placeholder))

        // A cache file that is gone draws the placeholder too.
        bind(95)
        // Rebinding switches widgetId, so glanceId and status now refer to id 95.
        runBlocking {
            updateAppWidgetState(ctx, TextAppWidgetStatusGlanceStateDefinition, glanceId) {
                // A path to a file that is never written.
                TextAppWidgetStatus(cache = File(ctx.cacheDir, "gone.png").path)
            }
            TextAppWidget.update(ctx, glanceId)
        }
        pumpUntil { widgetBitmap() != null }
        assertTrue(widgetBitmap()!!.sameAs(placeholder))
    }
}
