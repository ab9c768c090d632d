/*
 * Hooks ConciseWidgetsTrialManager.initialize into androidx App Startup, with no other initializer
 * required to run first.
 */
package renrevik.concise.widgets

import android.content.Context
import androidx.startup.Initializer

class ConciseWidgetsTrialManagerInitializer : Initializer<Unit> {
    override fun create(context: Context) {
        ConciseWidgetsTrialManager.initialize(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
