/*
 * Maps a Glance state key to a file in the app's datastore directory and opens it as a store that
 * persists widget status through the JSON serializer.
 */
package renrevik.concise.widgets.text.model

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.DataStoreFactory
import androidx.datastore.dataStoreFile
import androidx.glance.state.GlanceStateDefinition
import java.io.File

object TextAppWidgetStatusGlanceStateDefinition : GlanceStateDefinition<TextAppWidgetStatus> {
    override suspend fun getDataStore(
        context: Context,
        fileKey: String,
    ): DataStore<TextAppWidgetStatus> = DataStoreFactory.create(
        produceFile = { context.dataStoreFile(fileKey) },
        serializer = TextAppWidgetStatusSerializer,
    )

    /**
     * Must name the same file that getDataStore produces, so both derive it from fileKey in the
     * same way.
     */
    override fun getLocation(
        context: Context,
        fileKey: String,
    ): File = context.dataStoreFile(fileKey)
}
