/*
 * Converts DaysAppWidgetData to and from JSON text for DataStore, using the serializer that
 * kotlinx generates for the class.
 */
package renrevik.concise.widgets.days.model

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

internal object DaysAppWidgetStateSerializer : Serializer<DaysAppWidgetData> {
    /**
     * Used when no file exists yet; each read builds a fresh instance, so the default target is
     * ten days after that read.
     */
    override val defaultValue: DaysAppWidgetData
        get() = DaysAppWidgetData()

    override suspend fun readFrom(input: InputStream): DaysAppWidgetData = try {
        Json.decodeFromString(
            DaysAppWidgetData.serializer(),
            input.readBytes().decodeToString()
        )
    } catch (ex: SerializationException) {
        // Only JSON errors become CorruptionException, and I/O errors pass through unchanged.
        throw CorruptionException("Could not read data: ${ex.message}")
    }

    override suspend fun writeTo(
        state: DaysAppWidgetData,
        output: OutputStream
    ) = output.use {
        // The whole state goes out as one UTF-8 JSON string, and use closes the stream afterwards.
        it.write(
            Json.encodeToString(DaysAppWidgetData.serializer(), state)
                .encodeToByteArray()
        )
    }
}
