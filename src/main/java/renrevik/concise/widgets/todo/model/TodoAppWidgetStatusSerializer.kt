package renrevik.concise.widgets.todo.model

import androidx.datastore.core.CorruptionException
import androidx.datastore.core.Serializer
import java.io.InputStream
import java.io.OutputStream
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

object TodoAppWidgetStatusSerializer : Serializer<TodoAppWidgetStatus> {

    /**
     * Returned by DataStore when nothing has been stored yet, giving an empty list.
     */
    override val defaultValue = TodoAppWidgetStatus()

    override suspend fun readFrom(input: InputStream): TodoAppWidgetStatus {
        try {
            // Reads the whole stream as text. The default Json rejects unknown keys, so an
            // unexpected field fails here.
            return Json.decodeFromString(
                deserializer = TodoAppWidgetStatus.serializer(),
                string = input.readBytes().decodeToString()
            )
        } catch (e: SerializationException) {
            // Wrapping the parse error marks the file as corrupt data, which DataStore
            // distinguishes from other failures.
            throw CorruptionException("Could not read data: ${e.message}")
        }
    }

    override suspend fun writeTo(t: TodoAppWidgetStatus, output: OutputStream) {
        output.write(
            Json.encodeToString(
                serializer = TodoAppWidgetStatus.serializer(),
                value = t
            ).encodeToByteArray()
        )
    }
}
