/*
 * Owns the library's preferences store and derives from it the device's unique ID as a flow,
 * withheld until privacy consent is stored.
 */
package renrevik.common.fundamental.datasource

import android.content.Context
import android.provider.Settings
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

/**
 * The delegate keeps one store per process for this file name.
 */
val Context.basicDataStore: DataStore<Preferences> by preferencesDataStore(name = "renrevik-basic")

/**
 * Each store change re-runs the mapping, so the ID appears as soon as consent is saved.
 */
fun Context.uniquelyFlow() = basicDataStore.data.map {
    var uniquely =  it[PreferencesKeys.UNIQUELY]

    val privacyAgreeState =  it[PreferencesKeys.PRIVACY_AGREE_STATE]
    // Emits null until the privacy agreement is stored as true, so filterNotNull withholds any ID
    // before consent.
    if (privacyAgreeState != true) return@map null

    // Fall back to the Android ID and persist it for later reads
    if (uniquely.isNullOrBlank()) {
        // Saving triggers a new data emission carrying the same value, which distinctUntilChanged
        // drops.
        uniquely = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID).apply {
            // edit suspends this mapping until the ID is written.
            basicDataStore.edit { p ->
                p[PreferencesKeys.UNIQUELY] = this
            }
        }
    }

    return@map uniquely
}.filterNotNull().distinctUntilChanged()
