/*
 * Holds the splash screen's state, which uses a stored privacy-consent flag to choose between
 * showing a privacy dialog and going straight to home. As a Compose RememberObserver, it starts an
 * IO coroutine scope when remembered, and that scope watches the flag. The scope is cancelled when
 * the state is forgotten or abandoned. privacyAgree writes the flag, and the watcher then turns
 * that write into navigation.
 */
package renrevik.common.fundamental.ui.splash.state

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import renrevik.common.basic.logger.Logger
import renrevik.common.basic.logger.RenrevikLogger
import renrevik.common.fundamental.datasource.PreferencesKeys
import renrevik.common.fundamental.datasource.basicDataStore

class SplashState(private val context: Context, private val navigateToHome: () -> Unit) : RememberObserver {
    private var rememberScope: CoroutineScope? = null

    val logger: Logger = RenrevikLogger.logger { }

    var showPrivacyDialog: Boolean by mutableStateOf(false)

    override fun onRemembered() {
        // Returns early if a scope already exists, so a repeated callback does not start a second
        // collector.
        if (rememberScope != null) return

        // SupervisorJob keeps a failing child, such as the write launched by privacyAgree, from
        // cancelling the collector.
        rememberScope = CoroutineScope(SupervisorJob() + Dispatchers.IO).also { scope ->
            scope.launch {
                context.basicDataStore.data
                    .map { it[PreferencesKeys.PRIVACY_AGREE_STATE] ?: false }
                    .collectLatest {
                        if (it) {
                            // Privacy policy already accepted: skip the dialog and go straight to home.
                            withContext(Dispatchers.Main.immediate) {
                                // Switches to the main dispatcher so the callback runs on the main
                                // thread rather than an IO thread.
                                navigateToHome()
                            }
                        } else {
                            // The collector never sets this back to false; only privacyAgree does.
                            showPrivacyDialog = true
                        }

                        logger.info { "$showPrivacyDialog" }
                    }
            }
        }
    }

    override fun onAbandoned() {
        // Cancelling stops the datastore collector, and clearing the field lets a later
        // onRemembered build a fresh scope.
        rememberScope?.cancel()
        rememberScope = null
    }

    override fun onForgotten() {
        // Same teardown as onAbandoned, run when the state leaves composition.
        rememberScope?.cancel()
        rememberScope = null
    }

    fun privacyAgree() {
        // The write runs only while a scope exists. Once true is stored, the collector receives it
        // and calls navigateToHome.
        rememberScope?.launch(Dispatchers.IO) {
            context.basicDataStore.edit { preferences ->
                preferences[PreferencesKeys.PRIVACY_AGREE_STATE] = true
            }
        }
        // Hides the dialog at once, without waiting for the write, and also when no scope is
        // active.
        showPrivacyDialog = false
    }
}

@Composable
fun rememberSplashState(navigateToHome: () -> Unit): SplashState {
    val context = LocalContext.current
    // remember has no keys, so the context and navigateToHome from the first composition are kept
    // for the state's whole lifetime.
    return remember { SplashState(context, navigateToHome) }
}
