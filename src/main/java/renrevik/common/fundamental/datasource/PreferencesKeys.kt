/*
 * Typed keys for basicDataStore; the strings are the names stored on disk, so renaming one orphans
 * any values already saved.
 */
package renrevik.common.fundamental.datasource

import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * The keys of basicDataStore. The switches come from the server's app control; MOBILE and VIP
 * describe the logged-in account.
 */
object PreferencesKeys {
    val PAYMENT = booleanPreferencesKey("payment")
    val VIP = booleanPreferencesKey("vip")
    val TRIAL = booleanPreferencesKey("trial")
    val ADVERTISE = booleanPreferencesKey("advertise")
    val SPARE = booleanPreferencesKey("spare")
    val MOBILE = stringPreferencesKey("mobile")
    val FIRST_LAUNCH = booleanPreferencesKey("first_launch")
    /**
     * Caches the Android ID that uniquelyFlow falls back to.
     */
    val UNIQUELY = stringPreferencesKey("uniquely")

    /**
     * uniquelyFlow emits nothing until this key holds true.
     */
    val PRIVACY_AGREE_STATE = booleanPreferencesKey("privacy_agreed")
}
