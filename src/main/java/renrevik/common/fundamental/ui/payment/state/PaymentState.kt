/*
 * Runs the VIP purchase in one coroutine and reports every outcome through processing. pay asks
 * PaymentService to create an order for VIP_PRODUCT_ID, tagged with the package name, the build's
 * market and the first device id. It hands the returned sign to the payment SDK and stores VIP
 * only on the paid answer. Every path ends with processing set to a Message, never back to
 * Dismiss; the screen's dialog dismiss does that.
 */
package renrevik.common.fundamental.ui.payment.state

import android.app.Activity
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.datastore.preferences.core.edit
import com.alipay.sdk.app.PayTask
import kotlinx.coroutines.flow.first
import renrevik.common.basic.exception.exceptionMessage
import renrevik.common.basic.model.BasicRememberObserver
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.fundamental.BuildConfig
import renrevik.common.fundamental.datasource.PreferencesKeys
import renrevik.common.fundamental.datasource.basicDataStore
import renrevik.common.fundamental.datasource.uniquelyFlow
import renrevik.common.fundamental.protocol.payment.CreateOrderRequest
import renrevik.common.fundamental.service.PaymentService

/**
 * The VIP product the payment screen offers.
 */
const val VIP_PRODUCT_ID = 1

/**
 * Pays for VIP: the server creates the order and signs it, the payment SDK takes the sign and
 * answers; only a paid answer ("9000") stores VIP.
 */
class PaymentState(private val context: Context) : BasicRememberObserver() {
    var processing: ProcessDialogStatus by mutableStateOf(ProcessDialogStatus.Dismiss)

    fun pay(activity: Activity) {
        processing = ProcessDialogStatus.Processing
        launch {
            // The try is an expression, so whichever branch finishes it supplies the new status.
            processing = try {
                val reply = PaymentService.createOrder(
                    CreateOrderRequest(
                        packageName = context.packageName,
                        market = BuildConfig.MARKET,
                        uniquely = context.uniquelyFlow().first(),
                        productId = VIP_PRODUCT_ID,
                    ),
                )
                // The server's sign goes to the SDK unchanged, and the SDK's answer comes back as
                // a string map that is read below.
                val result = PayTask(activity).payV2(reply.sign, true)
                // Any other resultStatus value, or a missing one, is treated as not paid and
                // leaves VIP unset.
                if (result["resultStatus"] == "9000") {
                    // If this write throws, the catch shows that error instead of the success
                    // message.
                    context.basicDataStore.edit { preferences -> preferences[PreferencesKeys.VIP] = true }
                    ProcessDialogStatus.Message("支付成功，您已成为VIP会员")
                } else {
                    ProcessDialogStatus.Message("支付未完成")
                }
            } catch (e: Exception) {
                // Any Exception from order creation, from the SDK call or from the write becomes a
                // Message with its text.
                ProcessDialogStatus.Message(e.exceptionMessage)
            }
        }
    }
}

@Composable
fun rememberPaymentState(): PaymentState {
    val context = LocalContext.current
    return remember { PaymentState(context) }
}
