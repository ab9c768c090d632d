/*
 * Supplies the emoji picker's categories, each with a localised title, a tab icon and a list of
 * drawable Uris. The category table is fixed when the object loads. allIconsCategorized resolves
 * the titles in composition and builds the Uri lists. It caches the result until the context or
 * the titles change.
 */
package renrevik.image.basic.emoji

import android.content.Context
import android.net.Uri
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.EmojiEmotions
import androidx.compose.material.icons.rounded.EmojiObjects
import androidx.compose.material.icons.rounded.EmojiSymbols
import androidx.compose.material.icons.rounded.Fastfood
import androidx.compose.material.icons.rounded.Flight
import androidx.compose.material.icons.rounded.Pets
import androidx.compose.material.icons.rounded.SportsSoccer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import renrevik.image.basic.R

data class EmojiCategory(
    val title: String,
    val icon: ImageVector,
    val emojis: List<Uri>
)

object Emoji {

    /**
     * The range is inclusive and the index is padded to two digits. Example: set bubu with 3 gives
     * animated_drawable_bubu_03_frame0.
     */
    private fun stickers(set: String, range: IntRange) = range.map { "animated_drawable_${set}_%02d_frame0".format(it) }

    // The emoji pictures are the app's sticker drawables, a slice for each category, so no two
    // categories share a Uri.
    private val categories = listOf(
        Triple(R.string.activities, Icons.Rounded.SportsSoccer, stickers("bubu", 0..6)),
        Triple(R.string.emotions, Icons.Rounded.EmojiEmotions, stickers("bubu", 7..13)),
        Triple(R.string.food_and_drink, Icons.Rounded.Fastfood, stickers("cookies", 0..6)),
        Triple(R.string.nature_and_animals, Icons.Rounded.Pets, stickers("bubu", 14..19)),
        Triple(R.string.objects, Icons.Rounded.EmojiObjects, stickers("cookies", 7..13)),
        Triple(R.string.symbols, Icons.Rounded.EmojiSymbols, stickers("cookies", 14..20)),
        Triple(R.string.travels_and_places, Icons.Rounded.Flight, stickers("other", 0..1)),
    )

    /**
     * The android.resource Uri refers to a drawable by name, not by id. A name with no matching
     * drawable is not caught here.
     */
    private fun Context.drawableUri(name: String): Uri = Uri.parse("android.resource://$packageName/drawable/$name")

    @Composable
    fun allIconsCategorized(): List<EmojiCategory> {
        val context = LocalContext.current
        // stringResource is composable, so the titles are read outside remember. Because they are
        // a remember key, a locale change that alters them rebuilds the categories.
        val titles = categories.map { stringResource(it.first) }
        return remember(context, titles) {
            // Titles are matched by position, which holds because titles was mapped from
            // categories in the same order.
            categories.mapIndexed { index, (_, icon, names) ->
                EmojiCategory(titles[index], icon, names.map { context.drawableUri(it) })
            }
        }
    }
}
