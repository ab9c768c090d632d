/*
 * Holds the login form state and the logout that clears the stored account. login sends the
 * package name, mobile and password to UserService. If that returns, it writes the reply through
 * registerPreferencesEdit, which stores MOBILE and VIP. It then resets processing and calls
 * navigateUp on the main dispatcher. Any thrown failure, from the request or from the write,
 * becomes a Message in processing. logout removes those same two keys.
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
import kotlinx.coroutines.withContext
import renrevik.common.basic.exception.exceptionMessage
import renrevik.common.basic.model.BasicRememberObserver
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.fundamental.datasource.PreferencesKeys
import renrevik.common.fundamental.datasource.basicDataStore
import renrevik.common.fundamental.service.UserService
import renrevik.common.fundamental.ui.register.state.registerPreferencesEdit

/**
 * Clears the stored account, so the app counts as logged out.
 */
suspend fun Context.logout() {
    // Both keys are removed in one edit, so observers of the store see the two removals together.
    basicDataStore.edit { preferences ->
        preferences.remove(PreferencesKeys.MOBILE)
        preferences.remove(PreferencesKeys.VIP)
    }
}

class LoginState(private val context: Context) : BasicRememberObserver() {
    var mobile: String by mutableStateOf("")
    var password: String by mutableStateOf("")
    var processing: ProcessDialogStatus by mutableStateOf(ProcessDialogStatus.Dismiss)

    /**
     * Logs in at the server, stores the account and calls navigateUp; a refusal shows the
     * server's message.
     */
    fun login(navigateUp: () -> Unit) {
        processing = ProcessDialogStatus.Processing
        launch {
            runCatching {
                // If this throws, nothing is written and any previously stored account stays as it
                // was.
                val reply = UserService.login(context.packageName, mobile, password)
                context.basicDataStore.edit(registerPreferencesEdit(reply))
            }.onSuccess {
                // The status is cleared before navigateUp, so it is not left as Processing.
                processing = ProcessDialogStatus.Dismiss
                withContext(Dispatchers.Main) { navigateUp() }
            }.onFailure {
                processing = ProcessDialogStatus.Message(it.exceptionMessage)
            }
        }
    }
}

@Composable
fun rememberLoginState(): LoginState {
    val context = LocalContext.current
    return remember { LoginState(context) }
}
