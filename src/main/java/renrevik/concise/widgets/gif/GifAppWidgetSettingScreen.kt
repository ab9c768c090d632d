/*
 * Lets the user pick one GIF resource from a fixed grid and add or save a widget that shows it.
 * All state lives in the holder from rememberGifAppWidgetSettingState. The large preview and the
 * grid borders read its selectedRes, and tapping a tile writes it. The bottom button hands off to
 * the holder's pinOrUpdateWidget. The holder's cannotAddWidget and actionSuccess flags show a
 * dialog or a confetti overlay, and each is cleared when that overlay calls back. The button's
 * measured height feeds back into the grid's bottom padding.
 */
package renrevik.concise.widgets.gif

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import renrevik.common.basic.widget.ConfettiBox
import renrevik.common.basic.widget.RenrevikTopBar
import renrevik.concise.widgets.basic.CannotAddWidgetDialog
import renrevik.concise.widgets.gif.model.GIFDrawableList
import renrevik.concise.widgets.gif.model.getGifEnabledLoader

@Composable
fun GifAppWidgetSettingScreen(
    appWidgetId: Int?,
    gifDrawableResId: Int?,
    navigateUp: () -> Unit,
) {

    // The composables below read and write this holder's properties directly and keep no copy of
    // the selection, so preview, borders and button always agree.
    val state = rememberGifAppWidgetSettingState(appWidgetId, gifDrawableResId)

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            RenrevikTopBar(
                title = "GIF小组件",
                navigateUp = navigateUp
            )
        }
    ) { innerPadding ->
        val context = LocalContext.current
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = innerPadding.calculateTopPadding()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.5f),
                contentAlignment = Alignment.Center
            ) {
                // Shows whichever resource is selected, through the same loader as the grid tiles,
                // so preview and tile render the resource the same way.
                AsyncImage(
                    model = state.selectedRes,
                    contentDescription = "gif",
                    imageLoader = context.getGifEnabledLoader(),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    contentScale = ContentScale.Inside,
                )
            }
            // weight(1f) gives this box all the height left under the preview; the grid and the
            // button share it, with the button layered over the grid's bottom.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                val density = LocalDensity.current
                // Measured height of the bottom button, used to keep the last grid row above it
                var barHeight by remember { mutableIntStateOf(0) }
                // Keyed on barHeight so the px-to-dp conversion reruns only when the button's size
                // changes; before the first measurement it is 0, so the grid's bottom padding
                // starts at just 16dp.
                val barHeightInDp by remember(barHeight) {
                    derivedStateOf {
                        with(density) { barHeight.toDp() }
                    }
                }

                // Bottom padding is 16dp plus the button height, e.g. a 120px button at density 2
                // gives 60dp, so 76dp, letting the last row scroll clear of the overlaid button.
                LazyVerticalGrid(
                    columns = GridCells.Fixed(4),
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surface),
                    contentPadding = PaddingValues(
                        start = 8.dp,
                        end = 8.dp,
                        top = 8.dp,
                        bottom = 16.dp + barHeightInDp,
                    ),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    val shape = RoundedCornerShape(16.dp)
                    items(GIFDrawableList) { id ->
                        val selected by remember(id) {
                            // derivedStateOf makes each tile recompose only when its own selected
                            // flag flips, not on every change of selectedRes.
                            derivedStateOf { state.selectedRes == id }
                        }
                        AsyncImage(
                            model = id,
                            contentDescription = "gif",
                            imageLoader = context.getGifEnabledLoader(),
                            modifier = Modifier
                                .fillMaxWidth()
                                .border(
                                    2.dp,
                                    if (selected) {
                                        MaterialTheme.colorScheme.primary
                                    } else {
                                        Color.Transparent
                                    },
                                    shape
                                )
                                .clickable {
                                    // Writing the shared selection updates the preview above and
                                    // moves the highlighted border in one step.
                                    state.selectedRes = id
                                }
                                .background(Color.Gray),
                            contentScale = ContentScale.Crop,
                        )
                    }
                }
                // Drawn after the grid in the same Box, so it sits on top of the grid at the
                // bottom edge.
                Button(
                    onClick = state::pinOrUpdateWidget,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .onSizeChanged {
                            // onSizeChanged comes before navigationBarsPadding and the 16dp
                            // padding, so the measured height includes the navigation-bar inset
                            // and that padding.
                            barHeight = it.height
                        }
                        .navigationBarsPadding()
                        .padding(bottom = 16.dp),
                ) {
                    // The label depends on isConfiguration: one text for saving an existing
                    // widget, the other for adding a new one.
                    Text(
                        text = if (state.isConfiguration) {
                            "保存组件"
                        } else {
                            "添加组件"
                        },
                    )
                }
            }
        }
        // The dialog stays up while the flag is true; its dismiss callback clears the flag, which
        // removes it.
        if (state.cannotAddWidget) {
            CannotAddWidgetDialog {
                state.cannotAddWidget = false
            }
        }
    }
    // Placed outside the Scaffold so the confetti covers the whole screen, top bar included; its
    // callback resets actionSuccess so the effect plays once per success.
    if (state.actionSuccess) {
        ConfettiBox(
            modifier = Modifier.fillMaxSize(),
        ) {
            state.actionSuccess = false
        }
    }
}
