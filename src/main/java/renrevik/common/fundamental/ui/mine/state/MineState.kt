/*
 * Backs the Mine page. It mirrors the stored account into Compose state and offers logout and the
 * customer-service details. remembered collects basicDataStore and rewrites vip and logged on
 * every change, so a login, a logout or a payment made elsewhere shows here without a refresh.
 * logout only clears the store, and the collector then turns both flags false.
 */
package renrevik.common.fundamental.ui.mine.state

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.flow.collectLatest
import renrevik.common.basic.model.BasicRememberObserver
import renrevik.common.fundamental.R
import renrevik.common.fundamental.datasource.PreferencesKeys
import renrevik.common.fundamental.datasource.basicDataStore
import renrevik.common.fundamental.tools.CustomerService
import renrevik.common.fundamental.ui.login.state.logout

/**
 * The Mine page's state: VIP and login follow basicDataStore (VIP, MOBILE) while remembered.
 */
class MineState(private val context: Context) : BasicRememberObserver() {
    private var vip: Boolean by mutableStateOf(false)

    var logged: Boolean by mutableStateOf(false)
        private set

    var openCustomerServiceDialog: Boolean by mutableStateOf(false)

    /**
     * A fixed label, not derived from the stored VIP flag.
     */
    val vipDescribe: String = "永久有效"

    /**
     * The same fixed details are used by every instance.
     */
    val customerService = CustomerService(
        corpId = "renrevik-corp-id",
        url = "https://work.weixin.qq.com/kfid/renrevik",
        qrcodeRes = R.drawable.customer_service_qrcode,
    )

    /**
     * vip is read only through this function, so callers cannot set it.
     */
    fun isVip(): Boolean = vip

    override suspend fun remembered() {
        // collectLatest runs for as long as remembered's coroutine lives, and it starts from the
        // values currently stored.
        context.basicDataStore.data.collectLatest { preferences ->
            vip = preferences[PreferencesKeys.VIP] == true
            // A missing or blank mobile counts as logged out; for example, an empty string gives
            // false.
            logged = !preferences[PreferencesKeys.MOBILE].isNullOrBlank()
        }
    }

    fun logout() {
        launch { context.logout() }
    }
}

@Composable
fun rememberMineState(): MineState {
    val context = LocalContext.current
    return remember { MineState(context) }
}
