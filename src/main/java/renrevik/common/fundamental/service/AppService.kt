/*
 * Posts the application, market and version code to /app/control and decodes the four switches the
 * server returns.
 */
package renrevik.common.fundamental.service

import kotlinx.serialization.Serializable
import renrevik.common.fundamental.constants.Market

@Serializable
data class AppControlRequest(val application: String, val market: Market, val version: Long)

/**
 * All four fields are required: a reply missing one fails to decode, while extra fields are
 * ignored.
 */
@Serializable
data class AppControlReply(
    val advertise: Boolean,
    val payment: Boolean,
    val trial: Boolean,
    val spare: Boolean,
)

object AppService {
    /**
     * The server's switches for this application, market and version.
     */
    suspend fun appControl(application: String, market: Market, version: Long): AppControlReply =
        ServiceClient.post("/app/control", AppControlRequest(application, market, version))
}
