/*
 * Plugs BasicControlManager into Jetpack App Startup with the context it receives; the empty
 * dependency list means no other initializer has to run first.
 */
package renrevik.common.fundamental

import android.content.Context
import androidx.startup.Initializer

class BasicControlManagerInitializer : Initializer<Unit> {
    /**
     * Starts app control, the first-launch report and the flag collector when App Startup runs
     * this initializer.
     */
    override fun create(context: Context) {
        BasicControlManager.initialize(context)
    }

    override fun dependencies(): List<Class<out Initializer<*>>> {
        return emptyList()
    }
}
