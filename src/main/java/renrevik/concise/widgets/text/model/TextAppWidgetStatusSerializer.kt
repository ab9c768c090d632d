/*
 * Converts widget status to and from JSON for DataStore, decoding or encoding the whole stream in
 * one step.
 */
package renrevik.concise.widgets.text.model

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream
import kotlinx.serialization.json.encodeToStream

object TextAppWidgetStatusSerializer : Serializer<TextAppWidgetStatus> {
    /**
     * DataStore returns this when no file exists yet; the getter builds a new instance on each
     * access.
     */
    override val defaultValue: TextAppWidgetStatus
        get() = TextAppWidgetStatus()

    override suspend fun readFrom(input: InputStream): TextAppWidgetStatus = try {
        Json.decodeFromStream(input)
    } catch (e: SerializationException) {
        // Only malformed or mismatched JSON is rethrown as CorruptionException, the type DataStore
        // treats as a damaged file; I/O errors pass through unchanged.
        throw CorruptionException("Could not read data: ${e.message}")
    }

    override suspend fun writeTo(
        t: TextAppWidgetStatus,
        output: OutputStream,
    ) = Json.encodeToStream(t, output)
}
