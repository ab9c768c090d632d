/*
 * Holds a composable content lambda for AnimatedContent that previews one widget image from a
 * (path, ratio) pair. The box is sized to the ratio and padded. It shows a bundled drawable when
 * the path is null and loads the path through Coil's AsyncImage otherwise. Both branches crop and
 * clip to the same 16 dp rounded corners, so switching between them keeps the frame.
 */
package renrevik.concise.widgets.image

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import renrevik.concise.widgets.R

object ComposableSingletons {

    /**
     * The ratio must be above zero, as aspectRatio rejects zero or negative values; for 16/9F the
     * box is about 1.78 times as wide as tall before padding.
     */
    internal val imagePreviewContent: @Composable AnimatedContentScope.((Pair<String?, Float>)) -> Unit =
        { (imagePath, ratio) ->
            Box(
                modifier = Modifier
                    .aspectRatio(ratio)
                    .fillMaxSize()
                    .padding(16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                if (imagePath == null) {
                    Image(
                        painterResource(R.drawable.pexels),
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(16.dp))
                    )
                } else {
                    AsyncImage(
                        imagePath,
                        contentDescription = null,
                        contentScale = ContentScale.Crop,
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(RoundedCornerShape(16.dp))
                    )
                }
            }
        }
}
