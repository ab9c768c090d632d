/*
 * Builds a Robolectric home screen for Glance widget tests. The constructor sets up a synchronous
 * WorkManager and registers one provider for the receiver with ShadowAppWidgetManager. Tests then
 * bind ids, store state, draw through Glance and read the views back. Glance posts its work to the
 * main looper, so reads go through pumpUntil, which steps that looper until a condition holds or
 * 20 seconds pass. The View extensions at the end flatten a view tree to collect texts and image
 * resources, and close cancels queued work after each test.
 */
package renrevik.concise.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.runBlocking
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/**
 * A Robolectric home screen for one widget receiver, whose provider has the given minimum size:
 * binds ids and waits for Glance to draw them.
 */
class WidgetHost(receiver: Class<*>, minWidth: Int = 500, minHeight: Int = 300) {
    val ctx: Context = ApplicationProvider.getApplicationContext()
    private val awm = AppWidgetManager.getInstance(ctx)
    val shadowAwm = shadowOf(awm)
    val provider = ComponentName(ctx, receiver)

    init {
        // SynchronousExecutor runs enqueued work inline on the calling thread.
        WorkManagerTestInitHelper.initializeTestWorkManager(
            ctx, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        shadowAwm.addInstalledProvider(AppWidgetProviderInfo().also {
            it.provider = provider
            // Glance's own loading layout is the provider's initial layout until the first update.
            it.initialLayout = androidx.glance.appwidget.R.layout.glance_default_loading_layout
            it.minWidth = minWidth
            it.minHeight = minHeight
        })
        // Each update rebuilds the views, so getViewFor returns views built from the latest
        // RemoteViews.
        shadowAwm.setAlwaysRecreateViewsDuringUpdate(true)
        // Lets bindAppWidgetIdIfAllowed succeed without a permission step.
        shadowAwm.setAllowedToBindAppWidgets(true)
    }

    /**
     * Returns the id it was given, and check throws IllegalStateException if the bind is refused.
     */
    fun bind(id: Int): Int = id.also { check(awm.bindAppWidgetIdIfAllowed(it, provider)) }

    fun boundIds(): IntArray = awm.getAppWidgetIds(provider)

    /**
     * Maps an AppWidgetManager id to the GlanceId that update and updateAppWidgetState take.
     */
    fun glanceId(id: Int) = GlanceAppWidgetManager(ctx).getGlanceIdBy(id)

    /** Draws a widget from whatever state it has stored. */
    fun draw(widget: GlanceAppWidget, id: Int) = runBlocking { widget.update(ctx, glanceId(id)) }

    /** Pumps the main looper (Glance sessions and pin callbacks run there) until [cond] holds. */
    fun pumpUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // runCatching treats a condition that throws, such as reading a view that does not exist
        // yet, as false and keeps waiting.
        while (!runCatching(cond).getOrDefault(false)) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Each pass advances the looper clock by 16ms and runs the tasks due. The short real
            // sleep gives other threads time to progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(5)
        }
    }

    /** The widget's view, laid out (so that list rows exist) once [cond] holds for it. */
    fun awaitView(id: Int, cond: (View) -> Boolean): View {
        var view: View? = null
        pumpUntil("widget $id") {
            view = shadowAwm.getViewFor(id).apply {
                // Always measured and laid out at exactly 600x800 pixels, whatever minWidth and
                // minHeight the provider was given.
                measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
                layout(0, 0, 600, 800)
            }
            // view is kept outside the lambda so the last laid-out view is returned once cond
            // passes.
            cond(view!!)
        }
        return view!!
    }

    fun awaitTexts(id: Int, cond: (List<String>) -> Boolean): List<String> =
        awaitView(id) { cond(it.texts()) }.texts()

    fun close() {
        // get() blocks until the cancellation is done, and the idle that follows runs whatever it
        // posted.
        WorkManager.getInstance(ctx).cancelAllWork().result.get()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/**
 * Depth-first with each parent before its children, so a group holding two TextViews gives [group,
 * first, second].
 */
fun View.tree(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).tree() } else emptyList()

inline fun <reified V : View> View.all(): List<V> = tree().filterIsInstance<V>()

/**
 * Drops TextViews that are not VISIBLE or have empty text.
 */
fun View.texts(): List<String> =
    all<TextView>().filter { it.visibility == View.VISIBLE && it.text.isNotEmpty() }.map { it.text.toString() }

/** The drawable resource a RemoteViews setImageViewResource put into this ImageView. */
val ImageView.resId: Int get() = ReflectionHelpers.getField(this, "mResource")

/**
 * Lists one resource id per ImageView, in tree order.
 */
fun View.imageResIds(): List<Int> = all<ImageView>().map { it.resId }
