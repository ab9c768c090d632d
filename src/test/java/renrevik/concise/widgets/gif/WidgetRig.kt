package renrevik.concise.widgets.gif

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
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

/** A Robolectric home screen for one widget receiver: binds ids and waits for Glance to draw them. */
class WidgetRig(receiver: Class<*>) {
    val ctx: Context = ApplicationProvider.getApplicationContext()
    private val awm = AppWidgetManager.getInstance(ctx)
    val shadowAwm = shadowOf(awm)
    private val provider = ComponentName(ctx, receiver)

    init {
        WorkManagerTestInitHelper.initializeTestWorkManager(
            ctx, Configuration.Builder().setExecutor(SynchronousExecutor()).build()
        )
        shadowAwm.addInstalledProvider(AppWidgetProviderInfo().also {
            it.provider = provider
            it.initialLayout = androidx.glance.appwidget.R.layout.glance_default_loading_layout
        })
        shadowAwm.setAlwaysRecreateViewsDuringUpdate(true)
        shadowAwm.setAllowedToBindAppWidgets(true)
    }

    fun bind(id: Int): Int = id.also { check(awm.bindAppWidgetIdIfAllowed(it, provider)) }

    fun boundIds(): IntArray = awm.getAppWidgetIds(provider)

    /** Draws a widget from whatever state it has stored. */
    fun draw(widget: GlanceAppWidget, id: Int) =
        runBlocking { widget.update(ctx, GlanceAppWidgetManager(ctx).getGlanceIdBy(id)) }

    /** Pumps the main looper (Glance sessions and pin callbacks run there) until [cond] holds. */
    fun pumpUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!runCatching(cond).getOrDefault(false)) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            Thread.sleep(5)
        }
    }

    fun awaitView(id: Int, cond: (View) -> Boolean): View {
        pumpUntil("widget $id") { cond(shadowAwm.getViewFor(id)) }
        return shadowAwm.getViewFor(id)
    }

    fun close() {
        WorkManager.getInstance(ctx).cancelAllWork().result.get()
        shadowOf(Looper.getMainLooper()).idle()
    }
}

/** The drawable resource a RemoteViews setImageViewResource put into this ImageView. */
val ImageView.resId: Int get() = ReflectionHelpers.getField(this, "mResource")

fun View.imageResIds(): List<Int> = when (this) {
    is ImageView -> listOf(resId)
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).imageResIds() }
    else -> emptyList()
}
