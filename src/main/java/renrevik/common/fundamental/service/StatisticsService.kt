/*
 * Carries the first-launch download report: the application and market are posted to
 * /statistics/download, and the server's SuccessReply is returned.
 */
package renrevik.common.fundamental.service

import kotlinx.serialization.Serializable
import renrevik.common.fundamental.constants.Market

@Serializable
data class DownloadRequest(val application: String, val market: Market)

object StatisticsService {
    /**
     * Reports one download (first launch) of the application from the market.
     */
    suspend fun download(application: String, market: Market): SuccessReply =
        ServiceClient.post("/statistics/download", DownloadRequest(application, market))
}
