/*
 * Serializable model of the bundled JSON text resource: a list of typed groups, each holding
 * string texts.
 */
package renrevik.resource.text

import kotlinx.serialization.Serializable

@Serializable
data class RenrevikTexts(
    val data: List<TextType>
) {
    @Serializable
    data class TextType(
        val type: String,
        val texts: List<String>
    )
}
