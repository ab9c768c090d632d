/*
 * Launches a WeChat customer-service chat: a CustomerService value holds the corp id, the chat url
 * and a QR drawable, and wechatCustomerService copies the first two into an open-customer-service
 * request that it sends through a WeChat API object created for the given app id.
 */
package renrevik.common.fundamental.tools

import android.content.Context
import androidx.annotation.DrawableRes
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The company's WeChat customer service: its corp id and chat url for the quick launch, and the
 * QR code that the dialog shows for scanning.
 */
data class CustomerService(
    val corpId: String,
    val url: String,
    @DrawableRes val qrcodeRes: Int,
)

/**
 * Opens the customer service chat in WeChat through the app registered under wechatAppId.
 */
fun wechatCustomerService(context: Context, customerService: CustomerService, wechatAppId: String) {
    /**
     * A new API object is created on each call and is not kept, so nothing carries over between
     * launches.
     */
    val api = WXAPIFactory.createWXAPI(context, wechatAppId)
    api.sendReq(
        WXOpenCustomerServiceChat.Req().apply {
            // Both fields are copied unchanged from customerService.
            corpId = customerService.corpId
            url = customerService.url
        },
    )
}
