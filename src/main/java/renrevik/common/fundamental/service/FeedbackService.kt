/*
 * Sends user feedback, tagged with the package and the device ID, to /feedback through
 * ServiceClient.
 */
package renrevik.common.fundamental.service

import kotlinx.serialization.Serializable

@Serializable
data class FeedbackRequest(val packageName: String, val uniquely: String, val content: String)

object FeedbackService {
    /**
     * A non-200 reply throws ServiceException.
     */
    suspend fun feedback(packageName: String, uniquely: String, content: String): SuccessReply =
        ServiceClient.post("/feedback", FeedbackRequest(packageName, uniquely, content))
}
