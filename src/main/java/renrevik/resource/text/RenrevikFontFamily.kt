/*
 * Pairs a user-facing font name with the Compose FontFamily it selects.
 */
package renrevik.resource.text

import androidx.compose.ui.text.font.FontFamily

data class RenrevikFontFamily(
    val name: String,
    val font: FontFamily
)
