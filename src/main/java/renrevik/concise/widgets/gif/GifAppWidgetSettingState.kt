/*
 * Holds the settings screen state for a GIF home-screen widget: the chosen drawable resource and a
 * success flag, both as Compose state so the UI recomposes when they change. The base class
 * supplies context and widget id and calls the overrides. The preview reads the current selection,
 * remembered loads a stored choice, and pinning or saving writes the selection into the widget's
 * Glance preferences before redrawing it.
 */
package renrevik.concise.widgets.gif

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.datastore.preferences.core.preferencesOf
import androidx.glance.GlanceId
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import renrevik.concise.widgets.basic.BasicAppWidgetState
import renrevik.concise.widgets.gif.model.GIFDrawableList
import renrevik.concise.widgets.gif.widget.GifAppWidget
import renrevik.concise.widgets.gif.widget.GifAppWidgetReceiver
import renrevik.image.basic.extension.suspendToast

class GifAppWidgetSettingState(
    context: Context,
    widgetId: Int?,
    private val gifDrawableResId: Int?
) : BasicAppWidgetState<GifAppWidget, GifAppWidgetReceiver>(
    context = context,
    widgetId = widgetId,
    provider = GifAppWidget::class.java,
    receiver = GifAppWidgetReceiver::class.java
) {
    /**
     * Starts from the passed resource, or the first GIFDrawableList entry when that is null.
     */
    var selectedRes by mutableIntStateOf(gifDrawableResId ?: GIFDrawableList.first())

    /**
     * Becomes true only after a pin or save has stored the choice, refreshed the widget and shown
     * its toast; nothing here sets it back to false.
     */
    var actionSuccess by mutableStateOf(false)

    override fun previewWidget() = GifAppWidget

    override fun previewState() =
        preferencesOf(GifAppWidget.GIF_DRAWABLE_RES_ID to selectedRes)

    override suspend fun remembered(glanceId: GlanceId) {
        val prefs = getAppWidgetState(context, PreferencesGlanceStateDefinition, glanceId)
        // Replaces the initial selection with the stored value, and falls back to the first list
        // entry when the key is absent.
        selectedRes = prefs[GifAppWidget.GIF_DRAWABLE_RES_ID] ?: GIFDrawableList.first()
    }

    override suspend fun onWidgetPinned(glanceId: GlanceId) {
        // The state is written before update so the redraw runs against the new selection.
        updateAppWidgetState(context, glanceId) {
            it[GifAppWidget.GIF_DRAWABLE_RES_ID] = selectedRes
        }
        GifAppWidget.update(context, glanceId)
        context.suspendToast("已固定小组件至桌面~")
        actionSuccess = true
    }

    override suspend fun onWidgetSave(glanceId: GlanceId) {
        updateAppWidgetState(context, glanceId) {
            it[GifAppWidget.GIF_DRAWABLE_RES_ID] = selectedRes
        }
        GifAppWidget.update(context, glanceId)
        context.suspendToast("小组件已保存~")
        actionSuccess = true
    }
}

@Composable
fun rememberGifAppWidgetSettingState(
    widgetId: Int?,
    gifDrawableResId: Int?
): GifAppWidgetSettingState {
    val context = LocalContext.current
    // remember has no keys, so later changes to widgetId, gifDrawableResId or context keep the
    // first instance.
    return remember {
        GifAppWidgetSettingState(
            context = context,
            widgetId = widgetId,
            gifDrawableResId = gifDrawableResId
        )
    }
}
