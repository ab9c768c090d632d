/*
 * Shows a bottom sheet for browsing emojis grouped by category and picking one as a Uri.
 * EmojiPickerBottomSheet puts each category in a lazy grid as a full-width header. Only expanded
 * categories add their emoji cells after that header. Which categories are expanded is held in one
 * shared list of titles that the headers toggle and the grid reads. TitleItem draws a header whose
 * chevron turns with that flag, and EmojiItem loads one emoji image through Coil. Tapping an emoji
 * reports its Uri and then asks the sheet to close.
 */
package renrevik.image.basic.emoji

import android.net.Uri
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.KeyboardArrowDown
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import coil3.request.ImageRequest

@Composable
fun EmojiPickerBottomSheet(
    visible: Boolean,
    onDismiss: (Boolean) -> Unit,
    onEmojiSelected: (Uri) -> Unit,
) {
    RenrevikBottomSheet(
        visible = visible,
        onVisibleChange = onDismiss,
        bottomTitle = {
            Text("표정을 골라주세요")
        },
        bottomActions = {
            Button(
                onClick = {
                    onDismiss(false)
                }
            ) {
                // This button only closes the sheet; a selection is reported only by tapping an
                // emoji cell.
                Text("선택")
            }
        },
        sheetContent = {
            val state = rememberLazyGridState()
            val emojiCategories = Emoji.allIconsCategorized()
            val expandedCategories = remember {
                // Holds the titles of expanded categories. The header toggle adds a title only
                // when it is absent, so each title appears at most once. Because this is snapshot
                // state, each add or remove recomposes the grid and shows or hides that category's
                // cells.
                mutableStateListOf<String>()
            }
            val emojiBackgroundColor = MaterialTheme.colorScheme.surface.copy(alpha = 0.8f)
            LazyVerticalGrid(
                columns = GridCells.Adaptive(55.dp),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
                contentPadding = PaddingValues(8.dp),
                state = state
            ) {
                // Each category is split by position into title, icon and Uri list. Lazy grid keys
                // must be unique, so categories need distinct icon names, and a Uri must not
                // appear in two categories that are expanded at once.
                emojiCategories.forEach { (categoryTitle, icon, emojiUris) ->
                    item(
                        key = icon.name,
                        span = {
                            GridItemSpan(maxLineSpan)
                        }
                    ) {
                        // derivedStateOf makes this header recompose only when its own title
                        // enters or leaves the list, not on every change to the list. It is keyed
                        // on the title, so a different title builds a fresh check.
                        val itemExpanded by remember(categoryTitle) {
                            derivedStateOf {
                                expandedCategories.contains(categoryTitle)
                            }
                        }
                        // Opens an 8dp gap below an expanded header, before its first cell, and
                        // animates the gap back to 0 on collapse.
                        val padding by animateDpAsState(if (itemExpanded) 8.dp else 0.dp)
                        TitleItem(
                            expanded = itemExpanded,
                            text = categoryTitle,
                            icon = icon,
                            modifier = Modifier.padding(bottom = padding).clickable {
                                // Tapping the header flips membership: an expanded category
                                // collapses, and a collapsed one expands.
                                if (expandedCategories.contains(categoryTitle)) {
                                    expandedCategories.remove(categoryTitle)
                                } else {
                                    expandedCategories.add(categoryTitle)
                                }
                            }
                        )
                    }
                    // The grid content reads this list, so a toggle rebuilds the items. A
                    // collapsed category adds only its header row.
                    if (expandedCategories.contains(categoryTitle)) {
                        emojiUris.forEach { uri ->
                            item(key = uri) {
                                EmojiItem(
                                    modifier = Modifier
                                        .fillMaxWidth()
                                        .aspectRatio(1f)
                                        .background(
                                            color = emojiBackgroundColor,
                                            shape = RoundedCornerShape(8.dp)
                                        )
                                        .clip(RoundedCornerShape(8.dp))
                                        .clickable {
                                            // The Uri is reported before the dismiss call, so the
                                            // caller receives the pick while the sheet is still
                                            // visible.
                                            onEmojiSelected(uri)
                                            onDismiss(false)
                                        }
                                        .padding(16.dp),
                                    emoji = uri.toString()
                                )
                            }
                        }
                    }
                }
            }
        }
    )
}

@Composable
internal fun TitleItem(
    expanded: Boolean,
    text: String,
    icon: ImageVector,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier goes on the Card, so the click target and the animated bottom padding
    // cover the whole header.
    Card(modifier = modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Icon(
                imageVector = icon,
                contentDescription = null
            )
            Text(
                text,
                fontWeight = FontWeight.Bold
            )
            // The weighted spacer takes up the leftover width and pushes the chevron to the far
            // end of the row.
            Spacer(Modifier.weight(1f))
            // The chevron animates from 0 to 180 degrees when the category expands and turns back
            // when it collapses.
            Icon(
                imageVector = Icons.Rounded.KeyboardArrowDown,
                contentDescription = null,
                modifier = Modifier.rotate(
                    animateFloatAsState(
                        if (expanded) {
                            180f
                        } else {
                            0f
                        }
                    ).value
                )
            )
        }
    }
}

@Composable
fun EmojiItem(
    emoji: String,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        val context = LocalContext.current
        // The emoji string is both the image source and the memory-cache key, so the same emoji
        // string shares one cached entry. size(512) asks Coil to decode at a fixed 512-pixel size,
        // whatever the cell size.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(emoji)
                .memoryCacheKey(emoji)
                .size(512)
                .build(),
            contentDescription = null,
            modifier = Modifier.fillMaxSize()
        )
    }
}
