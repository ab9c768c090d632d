package renrevik.concise.widgets.image.widget

import android.content.Context
import androidx.glance.GlanceId
import androidx.glance.appwidget.GlanceAppWidgetManager
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import kotlin.time.Duration
import kotlin.time.toJavaDuration

class ImageWidgetWork(
    private val context : Context,
    workerParameters: WorkerParameters,
) : CoroutineWorker(context, workerParameters) {
    override suspend fun doWork(): Result {
        val glanceAppWidgetManager = GlanceAppWidgetManager(context)

        val glanceId =
            glanceAppWidgetManager.getGlanceIdBy(inputData.getInt("widgetId", -1))

        // Each run advances once; the request's initial delay makes the first run wait one period
        // too. With 3 images and index 2 shown, the next is (2 + 1) % 3 = 0. An image not in the
        // list gives index -1, so 0. No images stores "".
        // Advance the displayed image to the next one, wrapping around at the end. The state is the
        // store's current one, so images or settings saved meanwhile are kept.
        updateAppWidgetState(context, ImageWidgetGlanceStateDefinition, glanceId) { imageWidgetData ->
            imageWidgetData.copy(
                displayCache = imageWidgetData.let { it.images.getOrNull(if (it.images.isEmpty()) 0 else (it.images.indexOf(imageWidgetData.displayCache) + 1) % it.images.size)}
                    ?: ""
            )
        }

        // Re-render so the widget shows the new state.
        ImageAppWidget
            .update(context, glanceId)

        return Result.success()
    }

    companion object {
        fun enqueue(context : Context, duration : Duration, glanceId : GlanceId) {
            val workManager = WorkManager.getInstance(context)
            val glanceAppWidgetManager = GlanceAppWidgetManager(context)

            // Keep the sub-second part. WorkManager raises periodic intervals below 15 minutes to
            // that minimum.
            val javaDuration = duration.toJavaDuration()

            val workRequest = PeriodicWorkRequest.Builder(ImageWidgetWork::class.java, javaDuration)
                .setInitialDelay(javaDuration)
                .setInputData(Data.Builder()
                    .putInt("widgetId", glanceAppWidgetManager.getAppWidgetId(glanceId))
                    .build()
                )
                .build()

            // One schedule per widget. UPDATE keeps an existing schedule but gives it the current
            // duration.
            workManager.enqueueUniquePeriodicWork(glanceId.toString(), ExistingPeriodicWorkPolicy.UPDATE, workRequest)
        }

        fun cancel(context: Context, glanceId: GlanceId) {
            val workManager = WorkManager.getInstance(context)
            workManager.cancelUniqueWork(glanceId.toString())
        }
    }
}
