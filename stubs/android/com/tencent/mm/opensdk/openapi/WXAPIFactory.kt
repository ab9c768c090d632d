// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk, not served): WXAPIFactory and IWXAPI.
// There is no WeChat app here, so the api only receives the calls: it keeps the app ids it was
// registered with and the requests it was sent.
package com.tencent.mm.opensdk.openapi

import android.content.Context
import com.tencent.mm.opensdk.modelbase.BaseReq

interface IWXAPI {
    fun registerApp(appId: String): Boolean

    fun sendReq(req: BaseReq): Boolean
}

object WXAPIFactory {
    val registeredAppIds = mutableListOf<String>()
    val sentRequests = mutableListOf<BaseReq>()

    fun createWXAPI(context: Context, appId: String): IWXAPI = object : IWXAPI {
        override fun registerApp(appId: String): Boolean = registeredAppIds.add(appId)

        override fun sendReq(req: BaseReq): Boolean = sentRequests.add(req)
    }
}
