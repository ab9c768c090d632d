// Stand-in for the Alipay payment SDK (com.alipay.sdk.app.PayTask, not served), the billing service
// that takes the order string the server signed. It keeps each order it receives and answers as
// the SDK does with a resultStatus: "6001" (not paid) unless a test called answer(paid = true), then
// "9000" (paid).
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {
    fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> {
        orders.add(orderInfo)
        return mapOf("resultStatus" to resultStatus, "result" to "", "memo" to "")
    }

    companion object {
        val orders = mutableListOf<String>()
        private var resultStatus = "6001"

        fun answer(paid: Boolean) {
            resultStatus = if (paid) "9000" else "6001"
        }
    }
}
