package renrevik.concise.widgets.text.widget

import android.content.Context
import android.graphics.BitmapFactory
import androidx.compose.runtime.Composable
import androidx.glance.GlanceId
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.currentState
import androidx.glance.state.GlanceStateDefinition
import renrevik.concise.widgets.R
import renrevik.concise.widgets.text.model.TextAppWidgetStatus
import renrevik.concise.widgets.text.model.TextAppWidgetStatusGlanceStateDefinition

object TextAppWidget : GlanceAppWidget() {

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent {
            TextAppWidgetContent()
        }
    }

    /**
     * Widget state is read through this definition, so currentState<TextAppWidgetStatus>() inside
     * the content relies on it.
     */
    override val stateDefinition: GlanceStateDefinition<*> = TextAppWidgetStatusGlanceStateDefinition
}

@Composable
private fun getImageProvider(): ImageProvider {
    val status = currentState<TextAppWidgetStatus>()
    // A blank cache path falls back to the bundled drawable; any other path is decoded from disk
    // on each composition, and one that cannot be decoded falls back to the drawable too.
    return if (status.cache.isBlank()) {
        ImageProvider(R.drawable.pexels)
    } else {
        BitmapFactory.decodeFile(status.cache)?.let { ImageProvider(it) } ?: ImageProvider(R.drawable.pexels)
    }
}

@Composable
fun TextAppWidgetContent() {
    Image(
        provider = getImageProvider(),
        contentDescription = null,
    )
}
