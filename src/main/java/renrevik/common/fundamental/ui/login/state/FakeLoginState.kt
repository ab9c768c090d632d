/*
 * Logs in without a password, identifying the device by the first value of uniquelyFlow. The reply
 * from UserService.fakeLogin is written into basicDataStore with the same editor that registration
 * uses, so the rest of the app sees an ordinary stored account. processing is a plain Boolean that
 * goes true when login starts and false once the attempt ends, whether it succeeded or failed.
 */
package renrevik.common.fundamental.ui.login.state

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import renrevik.common.basic.exception.exceptionMessage
import renrevik.common.basic.logger.RenrevikLogger
import renrevik.common.basic.model.BasicRememberObserver
import renrevik.common.fundamental.datasource.basicDataStore
import renrevik.common.fundamental.datasource.uniquelyFlow
import renrevik.common.fundamental.service.UserService
import renrevik.common.fundamental.ui.register.state.registerPreferencesEdit

class FakeLoginState(private val context: Context) : BasicRememberObserver() {
    private val logger = RenrevikLogger.logger {}

    /**
     * True from the start of login until its coroutine finishes, on success and on failure alike.
     */
    var processing: Boolean by mutableStateOf(false)

    /**
     * Logs in with the device id, stores the account and calls navigateUp; on failure the button
     * shows again.
     */
    fun login(navigateUp: () -> Unit) {
        processing = true
        launch {
            runCatching {
                val reply = UserService.fakeLogin(context.packageName, context.uniquelyFlow().first())
                context.basicDataStore.edit(registerPreferencesEdit(reply))
            }.onSuccess {
                // navigateUp runs on the main dispatcher.
                withContext(Dispatchers.Main) { navigateUp() }
            }.onFailure {
                // A failure is only logged and is not shown to the user; the reset below still
                // runs.
                logger.error { it.exceptionMessage }
            }
            // Placed after both handlers, so it runs on every outcome; on success it runs after
            // navigateUp returns.
            processing = false
        }
    }
}

@Composable
fun rememberFakeLoginState(): FakeLoginState {
    val context = LocalContext.current
    return remember { FakeLoginState(context) }
}
