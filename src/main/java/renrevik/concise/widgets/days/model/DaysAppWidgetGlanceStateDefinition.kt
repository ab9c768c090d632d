/*
 * Tells Glance how to persist DaysAppWidgetData: each fileKey gets its own file in the app's
 * datastore directory, read and written through DaysAppWidgetStateSerializer.
 */
package renrevik.concise.widgets.days.model

import android.content.Context
import androidx.datastore.dataStoreFile
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.glance.state.GlanceStateDefinition
import java.io.File

object DaysAppWidgetGlanceStateDefinition : GlanceStateDefinition<DaysAppWidgetData> {
    /**
     * A new DataStore is built on each call, and getLocation below must resolve to this same file.
     */
    override suspend fun getDataStore(context: Context, fileKey: String): DataStore<DaysAppWidgetData> =
        DataStoreFactory.create(
            serializer = DaysAppWidgetStateSerializer,
            produceFile = { context.dataStoreFile(fileKey) }
        )

    override fun getLocation(context: Context, fileKey: String): File =
        context.dataStoreFile(fileKey)
}
