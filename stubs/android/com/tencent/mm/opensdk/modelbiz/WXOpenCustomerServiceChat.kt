// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk, not served): the request that opens a
// WeChat customer service chat of a company (corpId) at its service url.
package com.tencent.mm.opensdk.modelbiz

import com.tencent.mm.opensdk.modelbase.BaseReq

object WXOpenCustomerServiceChat {
    class Req : BaseReq() {
        var corpId: String = ""
        var url: String = ""
    }
}
