/*
 * Wraps the order-creation call: the request goes to /payment/order as JSON, and the reply is
 * decoded as AlipayCreateOrderReply.
 */
package renrevik.common.fundamental.service

import renrevik.common.fundamental.protocol.payment.AlipayCreateOrderReply
import renrevik.common.fundamental.protocol.payment.CreateOrderRequest

object PaymentService {
    /**
     * Creates an order at the server; the reply's sign is handed to the payment SDK.
     */
    suspend fun createOrder(request: CreateOrderRequest): AlipayCreateOrderReply =
        ServiceClient.post("/payment/order", request)
}
