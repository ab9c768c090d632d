/*
 * Keeps the text clock widget's settings (text size and hour and minute colors) as Compose state
 * that a settings screen can edit and preview. The state can be loaded from a widget's stored
 * Glance preferences and written back to them. previewState and updateWidget write the same seven
 * keys, and remembered reads them back, storing colors as ARGB ints. Pinning or saving writes the
 * state, redraws the widget, sets updateSuccess and shows a toast.
 */
package renrevik.concise.widgets.clock.text

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.preferencesOf
import androidx.glance.GlanceId
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.glance.state.PreferencesGlanceStateDefinition
import renrevik.concise.widgets.basic.BasicAppWidgetState
import renrevik.concise.widgets.clock.text.widget.TextClockAppWidget
import renrevik.concise.widgets.clock.text.widget.TextClockAppWidgetReceiver
import renrevik.image.basic.extension.suspendToast

class TextClockAppWidgetSettingState(
    context: Context, widgetId: Int?
) : BasicAppWidgetState<TextClockAppWidget, TextClockAppWidgetReceiver>(
    context,
    widgetId,
    TextClockAppWidget::class.java,
    TextClockAppWidgetReceiver::class.java
) {

    /**
     * Becomes true only after onWidgetPinned or onWidgetSave has written the state and redrawn the
     * widget. Nothing in this class sets it back to false.
     */
    var updateSuccess by mutableStateOf(false)

    /* - 字体尺寸 -- */
    var textSize by mutableFloatStateOf(42f)

    /* - 时针颜色 -- */
    var hourBackColor by mutableStateOf(Color.Black)
    var hourHandColor by mutableStateOf(Color.White)
    var hourTextColor by mutableStateOf(Color.White)

    /* - 分针颜色 -- */
    var minuteBackColor by mutableStateOf(Color.Black)
    var minuteHandColor by mutableStateOf(Color.White)
    var minuteTextColor by mutableStateOf(Color.White)

    override fun previewWidget() = TextClockAppWidget

    /**
     * Builds a preferences snapshot from the current fields with the same keys updateWidget
     * writes, so the preview reads values the way the real widget does. Colors become ARGB ints;
     * for example, Color.White gives 0xFFFFFFFF, which is -1 as an Int.
     */
    override fun previewState(): Any = preferencesOf(
        TextClockAppWidget.TEXT_SIZE to textSize,
        TextClockAppWidget.HOUR_BACK_COLOR to hourBackColor.toArgb(),
        TextClockAppWidget.HOUR_HAND_COLOR to hourHandColor.toArgb(),
        TextClockAppWidget.HOUR_TEXT_COLOR to hourTextColor.toArgb(),
        TextClockAppWidget.MINUTE_BACK_COLOR to minuteBackColor.toArgb(),
        TextClockAppWidget.MINUTE_HAND_COLOR to minuteHandColor.toArgb(),
        TextClockAppWidget.MINUTE_TEXT_COLOR to minuteTextColor.toArgb(),
    )

    /**
     * Loads the stored preferences for glanceId into the fields. Each key is applied only when
     * present, so a widget with no saved value keeps the default: 42f for size, black backgrounds,
     * white hands and text.
     */
    override suspend fun remembered(glanceId: GlanceId) {
        val preferences = getAppWidgetState<Preferences>(
            context, PreferencesGlanceStateDefinition, glanceId
        )


        /* - 字体大小 -- */
        preferences[TextClockAppWidget.TEXT_SIZE]?.let {
            textSize = it
        }

        /* - 时针背景色 -- */
        preferences[TextClockAppWidget.HOUR_BACK_COLOR]?.let {
            // Color(Int) reads the stored ARGB int back into a Color, reversing the toArgb used
            // when writing.
            hourBackColor = Color(it)
        }
        /* - 时针指针色 -- */
        preferences[TextClockAppWidget.HOUR_HAND_COLOR]?.let {
            hourHandColor = Color(it)
        }
        /* - 时针文字色 -- */
        preferences[TextClockAppWidget.HOUR_TEXT_COLOR]?.let {
            hourTextColor = Color(it)
        }

        /* - 分针背景色 -- */
        preferences[TextClockAppWidget.MINUTE_BACK_COLOR]?.let {
            minuteBackColor = Color(it)
        }
        /* - 分针指针色 -- */
        preferences[TextClockAppWidget.MINUTE_HAND_COLOR]?.let {
            minuteHandColor = Color(it)
        }
        /* - 分针文字色 -- */
        preferences[TextClockAppWidget.MINUTE_TEXT_COLOR]?.let {
            minuteTextColor = Color(it)
        }
    }


    /* - 更新状态并刷新小组件 -- */
    private suspend fun updateWidget(glanceId: GlanceId) {
        // Overwrites all seven keys at once with the current field values. This must finish before
        // the update call below, or the redraw would read the old values.
        updateAppWidgetState(
            context, glanceId
        ) {
            /* - 字体大小 -- */
            it[TextClockAppWidget.TEXT_SIZE] = textSize

            /* - 时针背景色 -- */
            it[TextClockAppWidget.HOUR_BACK_COLOR] = hourBackColor.toArgb()
            /* - 时针指针色 -- */
            it[TextClockAppWidget.HOUR_HAND_COLOR] = hourHandColor.toArgb()
            /* - 时针文字色 -- */
            it[TextClockAppWidget.HOUR_TEXT_COLOR] = hourTextColor.toArgb()

            /* - 分针背景色 -- */
            it[TextClockAppWidget.MINUTE_BACK_COLOR] = minuteBackColor.toArgb()
            /* - 分针指针色 -- */
            it[TextClockAppWidget.MINUTE_HAND_COLOR] = minuteHandColor.toArgb()
            /* - 分针文字色 -- */
            it[TextClockAppWidget.MINUTE_TEXT_COLOR] = minuteTextColor.toArgb()
        }
        TextClockAppWidget.update(context, glanceId)
    }


    /* - 组件已固定 -- */
    override suspend fun onWidgetPinned(glanceId: GlanceId) {
        // The state is written and the widget redrawn before the flag and toast, so a thrown error
        // skips both.
        updateWidget(glanceId)
        updateSuccess = true
        context.suspendToast("\u5c0f\u7ec4\u4ef6\u5df2\u56fa\u5b9a\u81f3\u684c\u9762~")
    }

    /* - 组件已保存 -- */
    override suspend fun onWidgetSave(glanceId: GlanceId) {
        // Same sequence as pinning, differing only in the toast text.
        updateWidget(glanceId)
        updateSuccess = true
        context.suspendToast("\u5c0f\u7ec4\u4ef6\u5df2\u6210\u529f\u4fdd\u5b58~")
    }

}

@Composable
fun rememberTextClockAppWidgetSettingState(widgetId: Int?): TextClockAppWidgetSettingState {
    val context = LocalContext.current
    // remember has no keys, so the state is built once for this call site. A later change of
    // widgetId or context does not create a new instance.
    return remember {
        TextClockAppWidgetSettingState(context, widgetId)
    }
}
