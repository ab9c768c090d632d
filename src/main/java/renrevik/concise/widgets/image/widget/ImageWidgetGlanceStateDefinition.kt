/*
 * Gives Glance a JSON-backed DataStore of ImageWidgetData for each widget. getDataStore builds a
 * store whose file comes from getLocation. ImageWidgetDataSerializer turns the stored bytes into
 * the data class and back.
 */
package renrevik.concise.widgets.image.widget

import android.content.Context
import androidx.datastore.core.CorruptionException
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.core.Serializer
import androidx.datastore.dataStoreFile
import androidx.glance.state.GlanceStateDefinition
import java.io.File
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

object ImageWidgetGlanceStateDefinition : GlanceStateDefinition<ImageWidgetData> {

    override suspend fun getDataStore(
        context: Context,
        fileKey: String
    ): DataStore<ImageWidgetData> {
        // One store per widget instance; Glance keeps a single store for each fileKey.
        return DataStoreFactory.create(serializer = ImageWidgetDataSerializer) {
            getLocation(context, fileKey)
        }
    }

    override fun getLocation(context: Context, fileKey: String): File {
        // This must name the same file as the store above.
        return context.dataStoreFile(fileKey)
    }

    object ImageWidgetDataSerializer : Serializer<ImageWidgetData> {
        /**
         * DataStore returns this when the file does not exist yet.
         */
        override val defaultValue: ImageWidgetData = ImageWidgetData()

        override suspend fun readFrom(input: InputStream): ImageWidgetData {
            try {
                // Reads the whole stream as UTF-8 text and decodes it with the default Json.
                // Unknown keys throw, and missing keys take the class defaults.
                return Json.decodeFromString<ImageWidgetData>(
                    ImageWidgetData.serializer(),
                    input.readBytes().decodeToString()
                )
            } catch (exception: SerializationException) {
                // Wrapping the error in CorruptionException makes DataStore treat malformed JSON
                // as a damaged file rather than a plain serialization error.
                throw CorruptionException("Could not read data: ${exception.message}")
            }
        }

        override suspend fun writeTo(t: ImageWidgetData, output: OutputStream) {
            // Writes the object as one UTF-8 JSON string, and use closes the stream even if write
            // throws.
            output.use {
                it.write(
                    Json.encodeToString(ImageWidgetData.serializer(), t)
                        .encodeToByteArray()
                )
            }
        }

    }
}
