/*
 * Defines a Glance app widget that fills its area with one drawable taken from the widget's
 * preferences state. provideGlance sets the composable content, which reads the Int stored under
 * GIF_DRAWABLE_RES_ID and falls back to the first GIFDrawableList entry when that key is absent.
 */
package renrevik.concise.widgets.gif.widget

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.glance.GlanceId
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.provideContent
import androidx.glance.currentState
import androidx.glance.layout.ContentScale
import androidx.glance.layout.fillMaxSize
import renrevik.concise.widgets.gif.model.GIFDrawableList

object GifAppWidget : GlanceAppWidget() {

    /**
     * Holds a drawable resource ID, which the content passes straight to ImageProvider, so any
     * value written here must be a real drawable ID.
     */
    val GIF_DRAWABLE_RES_ID = intPreferencesKey("gif_drawable_res_id")

    override suspend fun provideGlance(context: Context, id: GlanceId) {
        provideContent { GifAppWidgetContent() }
    }


    @Composable
    fun GifAppWidgetContent() {
        val prefs = currentState<Preferences>()
        val drawableRes = prefs[GIF_DRAWABLE_RES_ID] ?: GIFDrawableList.first()

        Image(
            provider = ImageProvider(drawableRes),
            contentDescription = "gif",
            modifier = GlanceModifier.fillMaxSize(),
            contentScale = ContentScale.Fit,
        )
    }
}
