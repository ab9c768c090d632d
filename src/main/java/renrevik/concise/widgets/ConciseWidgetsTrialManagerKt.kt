/*
 * Declares a shared logger and the Context extension that holds the trial DataStore. The
 * preferencesDataStore delegate returns one instance for the app process, backed by a file named
 * concise_widgets_trial_datastore.
 */
@file:JvmName("ConciseWidgetsTrialManagerKt")

package renrevik.concise.widgets

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore
import renrevik.common.basic.logger.Logger
import renrevik.common.basic.logger.RenrevikLogger

val logger: Logger = RenrevikLogger.logger {}

internal val Context.conciseWidgetsTrialDataStore: DataStore<Preferences> by preferencesDataStore(
    name = "concise_widgets_trial_datastore",
)
