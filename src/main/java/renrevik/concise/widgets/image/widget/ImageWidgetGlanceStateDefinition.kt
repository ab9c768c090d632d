package renrevik.concise.widgets.image.widget

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.datastore.core.Serializer
import androidx.datastore.dataStore
import androidx.datastore.dataStoreFile
import androidx.glance.state.GlanceStateDefinition
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

object ImageWidgetGlanceStateDefinition : GlanceStateDefinition<ImageWidgetData> {

    private const val DATA_STORE_FILENAME = "image_widget_data_store"

    /**
     * One delegate per process, since DataStore allows only a single active instance per file.
     */
    private val Context.datastore by dataStore(
        fileName = DATA_STORE_FILENAME, serializer = ImageWidgetDataSerializer
    )

    override suspend fun getDataStore(
        context: Context,
        fileKey: String
    ): DataStore<ImageWidgetData> {
        // fileKey is ignored, so every widget instance shares one store.
        return context.datastore
    }

    override fun getLocation(context: Context, fileKey: String): File {
        // This must name the same file as the delegate above.
        return context.dataStoreFile(DATA_STORE_FILENAME)
    }

    object ImageWidgetDataSerializer : Serializer<ImageWidgetData> {
        override val defaultValue: ImageWidgetData = ImageWidgetData()

        override suspend fun readFrom(input: InputStream): ImageWidgetData {
            try {
                return Json.decodeFromString<ImageWidgetData>(
                    ImageWidgetData.serializer(),
                    input.readBytes().decodeToString()
                )
            } catch (exception: SerializationException) {
                // Rewrapping lets DataStore treat unreadable JSON as corruption rather than as an
                // unexpected read failure.
                throw CorruptionException("Could not read data: ${exception.message}")
            }
        }

        override suspend fun writeTo(t: ImageWidgetData, output: OutputStream) {
            output.use {
                it.write(
                    Json.encodeToString(ImageWidgetData.serializer(), t)
                        .encodeToByteArray()
                )
            }
        }

    }
}
