/*
 * Holds the Compose state behind the image widget settings screen and moves it to and from the
 * widget's Glance state. The screen edits the image list, the selected index, the interval index
 * and the aspect index, and derived values turn those indexes into a Duration and a ratio.
 * remembered loads saved widget data into these fields, and pickImages copies chosen URIs into the
 * cache and replaces the list. Pinning or saving writes an ImageWidgetData built from the fields,
 * redraws the widget, sets updateSuccess and shows a toast.
 */
package renrevik.concise.widgets.image

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.glance.GlanceId
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.concise.widgets.basic.BasicAppWidgetState
import renrevik.concise.widgets.image.widget.ImageAppWidget
import renrevik.concise.widgets.image.widget.ImageAppWidgetReceiver
import renrevik.concise.widgets.image.widget.ImageWidgetData
import renrevik.concise.widgets.image.widget.ImageWidgetGlanceStateDefinition
import renrevik.image.basic.extension.imageUriSaveToCache
import renrevik.image.basic.extension.suspendToast
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * 切换间隔列表
 */
val ImageAppWidgetIntervalTimeList = listOf(
    ImageAppWidgetIntervalTime(15.minutes, "15分钟"),
    ImageAppWidgetIntervalTime(30.minutes, "30分钟"),
    ImageAppWidgetIntervalTime(1.hours, "1小时"),
    ImageAppWidgetIntervalTime(6.hours, "6小时"),
)

/**
 * 长宽比列表
 */
val ImageAppWidgetAspectList = listOf(
    ImageAppWidgetAspect(1F, "1:1"),
    ImageAppWidgetAspect(4 / 3F, "4:3"),
    ImageAppWidgetAspect(3 / 4F, "3:4"),
    ImageAppWidgetAspect(16 / 9F, "16:9"),
    ImageAppWidgetAspect(9 / 16F, "9:16")
)

@Composable
fun rememberImageAppWidgetSettingState(
    appWidgetId: Int?
): ImageAppWidgetSettingState {
    val context = LocalContext.current
    return remember {
        // remember has no key, so the state is built once with the first context and id and is
        // then kept across recompositions.
        ImageAppWidgetSettingState(context, appWidgetId)
    }
}

class ImageAppWidgetSettingState(context: Context, widgetId: Int?) :
    BasicAppWidgetState<ImageAppWidget, ImageAppWidgetReceiver>(
        context, widgetId, ImageAppWidget::class.java, ImageAppWidgetReceiver::class.java
    ) {

    var processing by mutableStateOf<ProcessDialogStatus>(ProcessDialogStatus.Dismiss)

    var updateSuccess by mutableStateOf(false)

    var openImagePicker by mutableStateOf(false)
    val images: SnapshotStateList<String> = mutableStateListOf<String>()
    var selectedIndex by mutableIntStateOf(0)
    /**
     * Reads null when the index is past the end of the list, for example index 0 on an empty list.
     */
    val selectedImage by derivedStateOf {
        images.toList().getOrNull(selectedIndex)
    }

    var intervalTimeIndex by mutableIntStateOf(0)
    val intervalTime by derivedStateOf {
        // An index of -1, which remembered sets when a stored duration matches no entry, falls
        // back to one minute.
        ImageAppWidgetIntervalTimeList.getOrNull(intervalTimeIndex)?.duration ?: 1.toDuration(DurationUnit.MINUTES)
    }

    var imageAspectIndex by mutableIntStateOf(0)
    val imageAspect by derivedStateOf {
        // The ratio uses the same fallback: an unmatched stored aspect gives index -1 and a ratio
        // of 1.
        ImageAppWidgetAspectList.getOrNull(imageAspectIndex)?.ratio ?: 1f
    }

    override fun previewWidget(): ImageAppWidget {
        return ImageAppWidget
    }

    override fun previewState(): Any? {
        // The preview uses the live list and treats its first image as the current one, or an
        // empty string when the list is empty.
        return ImageWidgetData(images, imageAspect, intervalTime, images.firstOrNull() ?: "")
    }

    override suspend fun remembered(glanceId: GlanceId) {
        flow {
            val data = getAppWidgetState(context, ImageWidgetGlanceStateDefinition, glanceId)
            // A failed read is swallowed by the empty catch, so collection never runs and the
            // fields keep their values.
            emit(data)
        }.catch { }.collectLatest { data ->
            this.images.clear()
            this.images.addAll(data.images)
            this.intervalTimeIndex =
                ImageAppWidgetIntervalTimeList.indexOfFirst { it.duration == data.duration }
            // Ratios are compared with ==, so only an exact Float match such as a stored 4/3F
            // finds its entry.
            this.imageAspectIndex =
                ImageAppWidgetAspectList.indexOfFirst { it.ratio == data.aspect }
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

    fun pickImages(uris: List<Uri>) {
        launch {
            flow {
                // Processing is shown before the copy starts; it becomes Dismiss on success or a
                // message on failure.
                processing = ProcessDialogStatus.Processing
                emit(uris)
            }.map { uriList ->
                uriList.map { context.imageUriSaveToCache(it) }
            }.catch {
                // A failure on any one URI ends the whole flow here, so images keeps its old
                // contents.
                processing = ProcessDialogStatus.Message("图片选择出现问题，请稍后重试")
            }.collectLatest { list ->
                images.clear()
                images.addAll(list)
                processing = ProcessDialogStatus.Dismiss
            }
        }
    }

    private suspend fun updateWidget(glanceId: GlanceId) {
        // The state is written before update() so the widget renders the new data; with no images
        // the current image is an empty string. The store gets a copy, as its data must not change.
        updateAppWidgetState(context, ImageWidgetGlanceStateDefinition, glanceId) {
            ImageWidgetData(images.toList(), imageAspect, intervalTime, images.firstOrNull() ?: "")
        }
        ImageAppWidget.update(context, glanceId)
        // Set only after both the state write and update() return; a throw from either leaves it
        // unchanged.
        updateSuccess = true
    }
}
