/*
 * Holds the delete-account form as Compose state and runs the deletion in a coroutine started by
 * the inherited launch. deleteAccount reads the stored mobile from basicDataStore and sends it
 * with the package name and password to UserService. It then clears the local account with logout.
 * processing goes from Processing to Dismiss on success, or to a Message carrying the text of any
 * thrown failure.
 */
package renrevik.common.fundamental.ui.account.state

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import renrevik.common.basic.exception.exceptionMessage
import renrevik.common.basic.model.BasicRememberObserver
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.fundamental.datasource.PreferencesKeys
import renrevik.common.fundamental.datasource.basicDataStore
import renrevik.common.fundamental.service.UserService
import renrevik.common.fundamental.ui.login.state.logout

class DeleteAccountState(private val context: Context) : BasicRememberObserver() {
    var password: String by mutableStateOf("")
    var confirmDialog: Boolean by mutableStateOf(false)
    var processing: ProcessDialogStatus by mutableStateOf(ProcessDialogStatus.Dismiss)

    /**
     * The server deletes the stored account, which is then cleared here before navigateUp.
     */
    fun deleteAccount(navigateUp: () -> Unit) {
        confirmDialog = false
        processing = ProcessDialogStatus.Processing
        launch {
            runCatching {
                // The mobile is read once, from the store's first snapshot. When no account is
                // stored, it becomes an empty string and is still sent.
                val mobile = context.basicDataStore.data.first()[PreferencesKeys.MOBILE].orEmpty()
                UserService.deleteAccount(context.packageName, mobile, password)
                // Local data is cleared only after the server call returns without throwing, so a
                // refused deletion leaves the login in place.
                context.logout()
            }.onSuccess {
                processing = ProcessDialogStatus.Dismiss
                // navigateUp runs on the main dispatcher, whatever dispatcher the launched
                // coroutine uses.
                withContext(Dispatchers.Main) { navigateUp() }
            }.onFailure {
                processing = ProcessDialogStatus.Message(it.exceptionMessage)
            }
        }
    }
}

@Composable
fun rememberDeleteAccountState(): DeleteAccountState {
    val context = LocalContext.current
    // One instance is kept for the composition's lifetime, holding the first context seen.
    return remember { DeleteAccountState(context) }
}
