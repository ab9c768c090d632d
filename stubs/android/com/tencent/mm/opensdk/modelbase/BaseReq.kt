// Stand-in for the WeChat Open SDK (com.tencent.mm.opensdk, not served): the base of the requests
// that IWXAPI.sendReq hands to WeChat.
package com.tencent.mm.opensdk.modelbase

abstract class BaseReq
