/*
 * Holds a text widget's editable settings as Compose state and moves them to and from the widget's
 * stored Glance state. remembered loads a saved TextAppWidgetStatus into the fields, and the UI
 * edits them from there. saveAndUpdate captures the preview through the CaptureController, caches
 * the bitmap and hands off to pinOrUpdateWidget. The pin and save callbacks both run updateWidget,
 * which writes the fields back as a new status and refreshes the widget. processing and
 * updateSuccess report progress to the UI.
 */
package renrevik.concise.widgets.text

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.glance.GlanceId
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import dev.shreyaspatil.capturable.controller.CaptureController
import dev.shreyaspatil.capturable.controller.rememberCaptureController
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.concise.widgets.basic.BasicAppWidgetState
import renrevik.concise.widgets.text.model.TextAppWidgetStatus
import renrevik.concise.widgets.text.model.TextAppWidgetStatusGlanceStateDefinition
import renrevik.concise.widgets.text.widget.TextAppWidget
import renrevik.concise.widgets.text.widget.TextAppWidgetReceiver
import renrevik.image.basic.extension.cacheBitmap
import renrevik.resource.text.RenrevikFontFamily
import renrevik.resource.text.RenrevikFontFamilyList

class TextAppWidgetSettingState(context: Context, widgetId: Int?, val captureController: CaptureController) :
    BasicAppWidgetState<TextAppWidget, TextAppWidgetReceiver>(
        context,
        widgetId,
        TextAppWidget::class.java,
        TextAppWidgetReceiver::class.java
    ) {

    /**
     * Becomes true only after the status has been written and the widget update requested.
     */
    var updateSuccess by mutableStateOf(false)

    var processing by mutableStateOf<ProcessDialogStatus>(ProcessDialogStatus.Dismiss)

    /**
     * These defaults show until remembered overwrites them with the saved status.
     */
    var text by mutableStateOf("请输入文案")
    var backColors by mutableStateOf(listOf(Color(0xFF221F1D)))
    var textSize by mutableFloatStateOf(24f)
    var textColor by mutableStateOf(Color.White)
    var textFont by mutableStateOf<RenrevikFontFamily?>(null)
    var textFontWeight by mutableStateOf(FontWeight.Normal)

    /**
     * Holds whatever cacheBitmap returned for the latest capture, or the saved value loaded by
     * remembered.
     */
    var textImageCache: String = ""

    override suspend fun remembered(glanceId: GlanceId) {
        val state =
            getAppWidgetState(context, TextAppWidgetStatusGlanceStateDefinition, glanceId)
        this.textImageCache = state.cache
        this.text = state.text
        this.backColors = state.backColors.map { Color(it) }
        this.textSize = state.textSize
        this.textColor = Color(state.textColor)
        // getOrNull turns a bad index into null. For example, indexOf(null) stores -1 when no font
        // is chosen, and getOrNull(-1) reads that back as null.
        this.textFont = RenrevikFontFamilyList.getOrNull(state.textFontIndex)
    }

    // Captures the preview, caches it as an image file, then pins or updates the widget
    fun saveAndUpdate() {
        launch {
            flow {
                processing = ProcessDialogStatus.Processing
                // Processing is set inside the flow, so the dialog appears only once collection
                // starts. The capture is awaited before the cache step runs.
                emit(captureController.captureAsync().await())
            }.map {
                context.cacheBitmap(it.asAndroidBitmap())
            }.catch {
                processing = ProcessDialogStatus.Message("小组件保存出现问题，请稍后重试")
            }.collectLatest {
                textImageCache = it
                // The new path is assigned first, so updateWidget stores it if this reaches a pin
                // or save callback.
                pinOrUpdateWidget()
                processing = ProcessDialogStatus.Dismiss
            }
        }
    }

    private suspend fun updateWidget(glanceId: GlanceId) {
        updateAppWidgetState(context, TextAppWidgetStatusGlanceStateDefinition, glanceId) {
            // The stored status is replaced as a whole. Colors become ARGB ints and the font
            // becomes its list index.
            TextAppWidgetStatus(
                cache = textImageCache,
                text = text,
                backColors = backColors.map { color ->
                    color.toArgb()
                },
                textSize = textSize,
                textColor = textColor.toArgb(),
                textFontIndex = RenrevikFontFamilyList.indexOf(textFont)
            )
        }
        // The widget is refreshed only after the state is written, so it renders the new values.
        TextAppWidget.update(context, glanceId)
        updateSuccess = true
    }

    override suspend fun onWidgetPinned(glanceId: GlanceId) {
        updateWidget(glanceId)
    }

    override suspend fun onWidgetSave(glanceId: GlanceId) {
        updateWidget(glanceId)
    }
}

@Composable
fun rememberTextAppWidgetSettingState(widgetId : Int?) : TextAppWidgetSettingState
{
    val context = LocalContext.current
    val captureController = rememberCaptureController()

    // No keys: later changes to widgetId do not rebuild the state.
    return remember {
        TextAppWidgetSettingState(
            context,
            widgetId,
            captureController
        )
    }
}
