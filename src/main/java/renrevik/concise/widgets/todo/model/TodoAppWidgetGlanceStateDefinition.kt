package renrevik.concise.widgets.todo.model

import android.content.Context
import androidx.datastore.dataStoreFile
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.glance.state.GlanceStateDefinition
import java.io.File

object TodoAppWidgetGlanceStateDefinition : GlanceStateDefinition<TodoAppWidgetStatus> {

    override suspend fun getDataStore(context: Context, fileKey: String): DataStore<TodoAppWidgetStatus> {
        return DataStoreFactory.create(
            serializer = TodoAppWidgetStatusSerializer
        ) {
            context.dataStoreFile(fileKey)
        }
    }

    /**
     * Must resolve the same file that getDataStore opens, so both pass fileKey to dataStoreFile.
     */
    override fun getLocation(context: Context, fileKey: String): File = context.dataStoreFile(fileKey)
}
