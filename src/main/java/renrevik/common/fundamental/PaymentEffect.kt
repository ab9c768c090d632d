/*
 * Prepares WeChat for payment from any Context.
 */
package renrevik.common.fundamental

import android.content.Context
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The payment setup while Payment is shown: registers the app with WeChat under wechatAppId when
 * one is given.
 */
fun Context.paymentEffect(wechatAppId: String) {
    // An empty ID skips WeChat entirely: no API object is created.
    if (wechatAppId.isNotEmpty()) {
        WXAPIFactory.createWXAPI(this, wechatAppId).registerApp(wechatAppId)
    }
}
