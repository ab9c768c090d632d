/*
 * Keeps a trialed flag per widget route in a preferences DataStore and mirrors it into an
 * in-memory map. initialize starts a collector that rewrites the map on each emission, hasTrial
 * reads the map synchronously, and trialed writes to the DataStore for that collector to pick up.
 */
package renrevik.concise.widgets

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import renrevik.common.basic.logger.Logger
import renrevik.common.basic.logger.RenrevikLogger
import kotlin.coroutines.CoroutineContext

internal object ConciseWidgetsTrialManager : CoroutineScope {
    private val logger: Logger = RenrevikLogger.logger {}
    /**
     * SupervisorJob stops one failed launch from cancelling the whole scope, and the handler logs
     * that failure's stack trace.
     */
    override val coroutineContext: CoroutineContext = SupervisorJob() + Dispatchers.Default + CoroutineExceptionHandler { _, throwable ->
        logger.error { throwable.stackTraceToString() }
    }

    private val keyList = listOf(
        "concise_widgets_days",
        "concise_widgets_todo",
        "concise_widgets_text",
        "concise_widgets_image",
        "concise_widgets_gif",
        "concise_widgets_analog_clock",
        "concise_widgets_text_clock",
    )

    private val trialStatus = mutableMapOf<String, Boolean>()

    fun initialize(context: Context) {
        this.launch {
            context.conciseWidgetsTrialDataStore.data.collectLatest { preferences ->
                keyList.forEach {
                    // A missing key counts as false. Keys not in keyList are never cached, so
                    // their routes always read as still having a trial.
                    trialStatus[it] = preferences[booleanPreferencesKey(it)] == true
                }
            }
        }
    }

    // A route still has its trial until it has been marked as trialed.
    fun hasTrial(route: ConciseWidgetsRoutes): Boolean =
        !trialStatus.getOrDefault(route.preferencesKeyName, false)

    fun trialed(
        context: Context,
        route: ConciseWidgetsRoutes,
    ) {
        // The map isn't touched here; it changes only once the collector sees the edited
        // preferences.
        this.launch {
            context.conciseWidgetsTrialDataStore.edit { preferences ->
                preferences[booleanPreferencesKey(route.preferencesKeyName)] = true
            }
        }
    }
}
