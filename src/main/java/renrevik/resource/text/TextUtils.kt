/*
 * Reads the bundled renrevik_texts.json asset and decodes it into RenrevikTexts.
 */
package renrevik.resource.text

import android.content.Context
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromStream

suspend fun Context.generateRenrevikTexts(): RenrevikTexts {
    // use closes the asset stream even when decoding throws on malformed JSON.
    return assets.open("renrevik_texts.json").use { Json.decodeFromStream<RenrevikTexts>(it) }
}
