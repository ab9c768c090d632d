/*
 * Serializable order-creation request carrying a package name, market, uniquely string and integer
 * product id.
 */
package renrevik.common.fundamental.protocol.payment

import kotlinx.serialization.Serializable
import renrevik.common.fundamental.constants.Market

@Serializable
data class CreateOrderRequest(
    val packageName: String,
    val market: Market,
    val uniquely: String,
    val productId: Int
)
