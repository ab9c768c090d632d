/*
 * Holds the analog clock widget's editable settings as Compose state. It loads them from the
 * widget's stored Glance preferences and turns them into a preview snapshot. On pin or save it
 * writes them back. remembered fills the fields from storage; previewState and updateWidget both
 * encode the same six keys, with colors as ARGB ints, so the preview matches what gets saved.
 * rememberAnalogClockAppWidgetSettingState keeps one instance per composition.
 */
package renrevik.concise.widgets.clock.analog

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import renrevik.concise.widgets.clock.analog.widget.AnalogClockAppWidget
import renrevik.concise.widgets.clock.analog.widget.AnalogClockAppWidgetReceiver
import renrevik.image.basic.extension.suspendToast

internal class AnalogClockAppWidgetSettingState(
    context: Context,
    widgetId: Int?
) : BasicAppWidgetState<AnalogClockAppWidget, AnalogClockAppWidgetReceiver>(
    context,
    widgetId,
    AnalogClockAppWidget::class.java,
    AnalogClockAppWidgetReceiver::class.java
) {
    /**
     * Becomes true only after the preferences are written and the redraw has been requested;
     * nothing in this class sets it back to false.
     */
    var updateSuccess by mutableStateOf(false)

    /**
     * Each index/color pair keeps these defaults until remembered finds a stored value for its
     * key.
     */
    var backIndex by mutableIntStateOf(0)
    var backColor by mutableStateOf(Color.White)

    var numbersIndex by mutableIntStateOf(0)
    var numbersColor by mutableStateOf(Color.Black)

    var handsIndex by mutableIntStateOf(0)
    var handsColor by mutableStateOf(Color.Black)

    override fun previewWidget() = AnalogClockAppWidget

    /**
     * Colors are stored as ARGB ints, so the default white back color becomes 0xFFFFFFFF, which is
     * -1 as an Int.
     */
    override fun previewState(): Any = preferencesOf(
        AnalogClockAppWidget.BACK_INDEX to backIndex,
        AnalogClockAppWidget.BACK_COLOR to backColor.toArgb(),
        AnalogClockAppWidget.NUMBERS_INDEX to numbersIndex,
        AnalogClockAppWidget.NUMBERS_COLOR to numbersColor.toArgb(),
        AnalogClockAppWidget.HANDS_INDEX to handsIndex,
        AnalogClockAppWidget.HANDS_COLOR to handsColor.toArgb()
    )

    /**
     * Reads the widget's preferences store; a key that was never saved leaves the matching field
     * at its current value.
     */
    override suspend fun remembered(glanceId: GlanceId) {
        val preferences = getAppWidgetState<Preferences>(
            context, PreferencesGlanceStateDefinition,
            glanceId
        )

        preferences[AnalogClockAppWidget.BACK_INDEX]?.let {
            backIndex = it
        }

        preferences[AnalogClockAppWidget.BACK_COLOR]?.let {
            // Color(Int) reads the value as ARGB, undoing the toArgb() used when saving.
            backColor = Color(it)
        }

        preferences[AnalogClockAppWidget.NUMBERS_INDEX]?.let {
            numbersIndex = it
        }

        preferences[AnalogClockAppWidget.NUMBERS_COLOR]?.let {
            numbersColor = Color(it)
        }

        preferences[AnalogClockAppWidget.HANDS_INDEX]?.let {
            handsIndex = it
        }

        preferences[AnalogClockAppWidget.HANDS_COLOR]?.let {
            handsColor = Color(it)
        }
    }

    override suspend fun onWidgetPinned(glanceId: GlanceId) {
        updateWidget(glanceId)
        context.suspendToast("小组件已固定至桌面~")
    }

    override suspend fun onWidgetSave(glanceId: GlanceId) {
        updateWidget(glanceId)
        context.suspendToast("小组件已成功保存~")
    }

    private suspend fun updateWidget(glanceId: GlanceId) {
        // All six values are written inside one edit block, so they are stored together.
        updateAppWidgetState(context, glanceId) { preferences ->
            preferences[AnalogClockAppWidget.BACK_INDEX] = backIndex
            preferences[AnalogClockAppWidget.BACK_COLOR] = backColor.toArgb()

            preferences[AnalogClockAppWidget.NUMBERS_INDEX] = numbersIndex
            preferences[AnalogClockAppWidget.NUMBERS_COLOR] = numbersColor.toArgb()

            preferences[AnalogClockAppWidget.HANDS_INDEX] = handsIndex
            preferences[AnalogClockAppWidget.HANDS_COLOR] = handsColor.toArgb()
        }

        // Runs after the state write so the widget redraws from the new preferences rather than
        // the old ones.
        AnalogClockAppWidget.update(context, glanceId)
        updateSuccess = true
    }
}

/**
 * remember has no keys, so the state is built once; a later change to appWidgetId or context does
 * not create a new instance.
 */
@Composable
internal fun rememberAnalogClockAppWidgetSettingState(
    appWidgetId: Int?
): AnalogClockAppWidgetSettingState {
    val context = LocalContext.current
    return remember {
        AnalogClockAppWidgetSettingState(context, appWidgetId)
    }
}
