/*
 * Keeps a date-countdown widget's editable settings as Compose state and turns them into a stored
 * DaysAppWidgetData for preview and saving. remembered loads stored Glance state back into the
 * fields. onWidgetPinned and onWidgetSave both write the current fields through updateAppWidget,
 * then set updateSuccess and show a toast. Colors live as Compose Color in state and as ARGB ints
 * in stored data, converted each way.
 */
package renrevik.concise.widgets.days

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.glance.GlanceId
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlin.math.ceil
import renrevik.concise.widgets.basic.BasicAppWidgetState
import renrevik.concise.widgets.days.model.DaysAppWidgetData
import renrevik.concise.widgets.days.model.DaysAppWidgetGlanceStateDefinition
import renrevik.concise.widgets.days.widget.DaysAppWidget
import renrevik.concise.widgets.days.widget.DaysAppWidgetReceiver
import renrevik.image.basic.colorpicker.GradientColorsList
import renrevik.image.basic.extension.suspendToast

class DaysAppWidgetSettingState(
    context: Context,
    widgetId: Int?
) : BasicAppWidgetState<DaysAppWidget, DaysAppWidgetReceiver>(
    context = context,
    widgetId = widgetId,
    provider = DaysAppWidget::class.java,
    receiver = DaysAppWidgetReceiver::class.java
) {
    var updateSuccess by mutableStateOf(value = false)

    /**
     * Defaults to 30 days after the moment the state is created.
     */
    var dateTimeInMillis by mutableLongStateOf(
        value = Calendar.getInstance().apply { add(Calendar.DATE, 30) }.timeInMillis
    )

    // Whole days left until the chosen date, rounded up
    val distanceDays by derivedStateOf {
        // Example: a target 36 hours ahead gives 1.5 days, which rounds up to 2, while one 12
        // hours past gives -0.5, which becomes 0. The current time is not observable state, so the
        // value is recomputed only when dateTimeInMillis changes, not as time passes.
        ceil(
            ((dateTimeInMillis - Calendar.getInstance().timeInMillis).toFloat() / (1000 * 60 * 60 * 24))
        ).toInt()
    }

    var backColors by mutableStateOf(value = GradientColorsList.first())

    var daysTextSize by mutableFloatStateOf(64f)

    var daysTextColor by mutableStateOf(Color.White)

    val dateText by derivedStateOf {
        DaysDateFormat.format(dateTimeInMillis)
    }

    var nameText by mutableStateOf(value = "XX纪念日")

    var nameTextColor by mutableStateOf(Color.White)

    /**
     * Snapshot of the current fields, shared by the preview and by saving, so both show the same
     * data.
     */
    private fun buildWidgetData() = DaysAppWidgetData(
        dateTimeInMillis = dateTimeInMillis,
        backColors = backColors.map { it.toArgb() },
        daysTextSize = daysTextSize,
        daysTextColor = daysTextColor.toArgb(),
        nameText = nameText,
        nameTextColor = nameTextColor.toArgb()
    )

    override fun previewWidget() = DaysAppWidget

    override fun previewState() = buildWidgetData()

    /**
     * Overwrites every editable field with the widget's stored data, replacing any defaults or
     * unsaved edits.
     */
    override suspend fun remembered(glanceId: GlanceId) {
        val data = getAppWidgetState(
            context = context,
            definition = DaysAppWidgetGlanceStateDefinition,
            glanceId = glanceId
        )

        dateTimeInMillis = data.dateTimeInMillis
        backColors = data.backColors.map { Color(it) }
        daysTextSize = data.daysTextSize
        daysTextColor = Color(data.daysTextColor)
        nameText = data.nameText
        nameTextColor = Color(data.nameTextColor)
    }

    /**
     * Stored state is written before update so the widget redraws with the new data.
     */
    private suspend fun updateAppWidget(glanceId: GlanceId) {
        updateAppWidgetState(
            context = context,
            definition = DaysAppWidgetGlanceStateDefinition,
            glanceId = glanceId
        ) { buildWidgetData() }

        DaysAppWidget.update(context = context, id = glanceId)
    }

    override suspend fun onWidgetPinned(glanceId: GlanceId) {
        updateAppWidget(glanceId = glanceId)

        // Reached only if the write completes, since an exception from updateAppWidget skips this
        // and the toast.
        updateSuccess = true

        context.suspendToast(msg = "小组件已固定至桌面~")
    }

    override suspend fun onWidgetSave(glanceId: GlanceId) {
        updateAppWidget(glanceId = glanceId)

        updateSuccess = true

        context.suspendToast(msg = "小组件已更新~")
    }
}

@Composable
fun rememberDaysAppWidgetSettingState(widgetId: Int?) = LocalContext.current.let { context ->
    remember {
        DaysAppWidgetSettingState(context = context, widgetId = widgetId)
    }
}

/**
 * A single shared formatter using the default locale and time zone.
 */
val DaysDateFormat = SimpleDateFormat("yyyy年MM月dd日")
