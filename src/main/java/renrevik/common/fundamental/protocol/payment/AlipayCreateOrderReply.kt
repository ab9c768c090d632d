/*
 * Serializable reply whose only field is a sign string, for Alipay order creation.
 */
package renrevik.common.fundamental.protocol.payment

import kotlinx.serialization.Serializable

@Serializable
data class AlipayCreateOrderReply(
    val sign: String
)
