/*
 * Validates and submits the registration form, and provides the editor that stores a returned
 * account. register checks that the two mobiles and the two passwords match and that the agreement
 * is ticked, and reports the first failed check as a message. Only when all three pass does it
 * start a coroutine. That coroutine builds a flow in which RegisterStateCollector receives the
 * first device id. Errors become a message, and any emission resets the status and calls
 * popUpToHome on the main dispatcher. registerPreferencesEdit is shared with the login states, so
 * all three write MOBILE and VIP the same way.
 */
package renrevik.common.fundamental.ui.register.state

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.withContext
import renrevik.common.basic.exception.exceptionMessage
import renrevik.common.basic.model.BasicRememberObserver
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.fundamental.datasource.PreferencesKeys
import renrevik.common.fundamental.datasource.uniquelyFlow
import renrevik.common.fundamental.service.UserReply

/**
 * Stores the account the server answered: its mobile and whether it is VIP.
 */
fun registerPreferencesEdit(reply: UserReply): suspend (MutablePreferences) -> Unit = { preferences ->
    preferences[PreferencesKeys.MOBILE] = reply.mobile
    preferences[PreferencesKeys.VIP] = reply.vip
}

class RegisterState(val context: Context) : BasicRememberObserver() {
    var mobile: String by mutableStateOf("")
    var verifyMobile: String by mutableStateOf("")
    var password: String by mutableStateOf("")
    var verifyPassword: String by mutableStateOf("")
    var privacyAgree: Boolean by mutableStateOf(false)
    var processing: ProcessDialogStatus by mutableStateOf(ProcessDialogStatus.Dismiss)

    /**
     * Refuses differing confirmations and an unticked agreement without sending anything; else
     * registers with the device id, stores the account and calls popUpToHome.
     */
    fun register(popUpToHome: () -> Unit) {
        // Checks run in order and the first failure wins. For example, different mobiles together
        // with an unticked box show only the mobile message. Two equal empty fields pass their
        // check.
        processing = when {
            mobile != verifyMobile -> ProcessDialogStatus.Message("两次输入的手机号不一致")
            password != verifyPassword -> ProcessDialogStatus.Message("两次输入的密码不一致")
            !privacyAgree -> ProcessDialogStatus.Message("请先阅读并同意《用户协议》和《隐私政策》")
            else -> ProcessDialogStatus.Processing
        }
        // Any Message means a check failed, so nothing is sent; only Processing goes on.
        if (processing != ProcessDialogStatus.Processing) return

        launch {
            // The builder's collector is passed to RegisterStateCollector as this, so it can emit
            // into this flow, while this@RegisterState gives it the form state.
            flow<Preferences> {
                // take(1) keeps only the first device id, so each call makes at most one attempt.
                context.uniquelyFlow().take(1).collect(RegisterStateCollector(this, this@RegisterState))
            }.catch {
                processing = ProcessDialogStatus.Message(it.exceptionMessage)
            }.collect {
                processing = ProcessDialogStatus.Dismiss
                withContext(Dispatchers.Main) { popUpToHome() }
            }
        }
    }
}

@Composable
public fun rememberRegisterState(): RegisterState {
    val context = LocalContext.current
    // Without keys, one RegisterState is kept across recompositions, holding the first context
    // even if LocalContext changes.
    return remember {
        RegisterState(context)
    }
}
