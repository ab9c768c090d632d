/*
 * Every service call passes through here. The typed post encodes the request, the string post
 * sends it over HttpURLConnection on the IO dispatcher, and the reply text is decoded into the
 * expected type.
 */
package renrevik.common.fundamental.service

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import renrevik.common.basic.exception.ServiceException
import renrevik.common.fundamental.BuildConfig

@Serializable
data class SuccessReply(val success: Boolean)

@Serializable
private data class ErrorReply(val message: String)

/**
 * Posts JSON to the company's server at [baseUrl] and decodes its JSON reply; a reply other than
 * 200 throws ServiceException with the server's message.
 */
object ServiceClient {
    /**
     * URLs are built by plain concatenation, so paths start with a slash and the base must not end
     * with one.
     */
    var baseUrl: String = BuildConfig.SERVER_URL

    /**
     * Unknown reply fields are ignored, so the server may add fields without breaking decoding.
     */
    val json = Json { ignoreUnknownKeys = true }

    suspend inline fun <reified Q, reified R> post(path: String, request: Q): R =
        json.decodeFromString<R>(post(path, json.encodeToString<Q>(request)))

    suspend fun post(path: String, body: String): String = withContext(Dispatchers.IO) {
        val connection = URL(baseUrl + path).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toByteArray()) }
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                // With no error body, the HTTP reason phrase is used; an error body that is not
                // ErrorReply JSON throws a serialization error instead.
                val error = connection.errorStream?.bufferedReader()?.use { it.readText() }
                throw ServiceException(
                    error?.let { json.decodeFromString<ErrorReply>(it).message } ?: connection.responseMessage,
                )
            }
            connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }
}
