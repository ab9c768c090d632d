/*
 * Builds the settings screen for a text home-screen widget: a live preview card at the top, a
 * scrolling column of controls below it and a save button pinned to the bottom. Every control
 * reads and writes fields on one TextAppWidgetSettingState, so each edit recomposes the preview at
 * once. The preview card is wrapped in a capturable modifier tied to the state's
 * captureController, so that controller can capture just the card. The button calls
 * state.saveAndUpdate, and the processing and updateSuccess fields drive a progress dialog and a
 * confetti overlay.
 */
package renrevik.concise.widgets.text

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.shreyaspatil.capturable.capturable
import renrevik.common.basic.widget.ConfettiBox
import renrevik.common.basic.widget.RenrevikSlider
import renrevik.common.basic.widget.RenrevikTopBar
import renrevik.common.basic.widget.ProcessDialog
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.concise.widgets.days.GradientBackColorsRow
import renrevik.concise.widgets.text.widget.TextPickerBottomSheet
import renrevik.image.basic.colorpicker.ColorPickerRow
import renrevik.image.basic.colorpicker.DefaultsColorList
import renrevik.resource.text.RenrevikFontFamilyList

@Composable
fun TextAppWidgetSettingScreen(
        appWidgetId: Int?,
        navigateUp: () -> Unit
) {
    // One state object is created here and handed to the preview, the controls, the button and the
    // overlays, so they all observe the same values.
    val state = rememberTextAppWidgetSettingState(appWidgetId)
    Scaffold(
            topBar = {
                RenrevikTopBar(
                        title = "桌面文案",
                        navigateUp = navigateUp
                )
            }
    ) { padding ->
        Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = padding.calculateTopPadding()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
        ) {
            // Reserves a full-width 3:2 area for the preview. A 360dp wide screen gives a 240dp
            // tall area, and the card sits centred inside its 16dp padding.
            Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(3 / 2f)
                        .padding(16.dp),
                    contentAlignment = Alignment.Center
            ) {
                // The capture target wraps only the card, not the 3:2 area, so a captured image is
                // the card at its own size without the surrounding padding.
                Box(
                        modifier = Modifier
                            .capturable(state.captureController)
                ) {
                    // The clip comes before drawBehind so the background fill is cut to the
                    // rounded corners.
                    Box(
                            modifier = Modifier
                                .clip(RoundedCornerShape(16.dp))
                                .drawBehind {
                                    // The number of background colours picks the fill: one colour
                                    // is a solid rect, two give a left-to-right gradient, and
                                    // three or more use linearGradient's default diagonal. An
                                    // empty list draws nothing, which leaves the card transparent.
                                    if (state.backColors.size == 1) {
                                        drawRect(state.backColors.first())
                                    } else if (state.backColors.size == 2) {
                                        drawRect(
                                                Brush.horizontalGradient(state.backColors)
                                        )
                                    } else if (state.backColors.size > 2) {
                                        drawRect(
                                                Brush.linearGradient(state.backColors)
                                        )
                                    }
                                }
                    ) {
                        // textSize is a plain float read as sp, so a slider value of 24 gives 24sp
                        // text. A null textFont leaves fontFamily unset and falls back to the
                        // default family.
                        Text(
                                text = state.text,
                                modifier = Modifier.padding(24.dp),
                                style = TextStyle(
                                        color = state.textColor,
                                        fontSize = state.textSize.sp,
                                        fontWeight = state.textFontWeight,
                                        fontFamily = state.textFont?.font
                                )
                        )
                    }
                }
            }
            // weight(1f) gives the controls whatever height is left between the preview and the
            // button. The controls scroll inside that space while the button stays at the bottom.
            TextSettingContent(
                    state = state,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .background(MaterialTheme.colorScheme.surface)
            )
            // navigationBarsPadding keeps the button above the system navigation bar, and 16dp
            // more is added below it.
            Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surface)
                        .padding(horizontal = 16.dp)
                        .navigationBarsPadding()
                        .padding(bottom = 16.dp),
                    contentAlignment = Alignment.TopStart
            ) {
                Button(
                        onClick = state::saveAndUpdate,
                        modifier = Modifier.fillMaxWidth()
                ) {
                    // The label depends only on isConfiguration and switches between updating an
                    // existing widget and adding a new one.
                    Text(text = if (state.isConfiguration) "更新组件" else "添加组件")
                }
            }
        }

        // Dismissing the dialog resets processing to Dismiss.
        ProcessDialog(
                status = state.processing,
                onDismiss = { state.processing = ProcessDialogStatus.Dismiss }
        )
    }

    // The confetti is placed outside the Scaffold so it covers the whole screen. Clearing
    // updateSuccess when the animation ends stops it from replaying on the next recomposition.
    if (state.updateSuccess)
        ConfettiBox(
                modifier = Modifier.fillMaxSize(),
                onAnimationFinish = { state.updateSuccess = false }
        )
}

@Composable
private fun TextSettingContent(
        state: TextAppWidgetSettingState,
        modifier: Modifier = Modifier
) {
    // Whether the picker is open is local UI state, not part of the shared state, so it resets to
    // closed when this composable leaves composition.
    var openTextPicker by remember { mutableStateOf(value = false) }

    // The caller's modifier, which carries the weight, is applied before verticalScroll, so
    // scrolling happens inside the bounded height.
    Column(
            modifier = modifier
                    .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        // Typing writes straight into state.text, so the preview follows every keystroke. The
        // trailing IconButton has empty content and serves only as a tap target that opens the
        // text picker.
        OutlinedTextField(
                value = state.text,
                onValueChange = {
                    state.text = it
                },
                modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 16.dp, top = 16.dp, end = 16.dp),
                trailingIcon = {
                    IconButton(
                            onClick = {
                                openTextPicker = true
                            }
                    ) {
                    }
                },
                shape = RoundedCornerShape(16.dp)
        )
        Text(
                text = "字体",
                modifier = Modifier.padding(start = 16.dp, top = 16.dp),
                fontWeight = FontWeight.Bold
        )
        LazyRow(
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
        ) {
            // A chip shows as selected when its entry equals state.textFont. Each label is drawn
            // in its own font so it previews that font.
            items(RenrevikFontFamilyList) {
                InputChip(
                        selected = it == state.textFont,
                        onClick = {
                            state.textFont = it
                        },
                        label = {
                            Text(
                                    text = it.name,
                                    fontFamily = it.font
                            )
                        }
                )
            }
        }
        Text(
                text = "大小",
                modifier = Modifier.padding(start = 16.dp, top = 16.dp),
                fontWeight = FontWeight.Bold
        )
        // The slider limits textSize to between 16 and 64, which is the sp size used by the
        // preview.
        RenrevikSlider(
                value = state.textSize,
                onValueChange = {
                    state.textSize = it
                },
                modifier = Modifier
                    .fillMaxHeight()
                    .padding(horizontal = 16.dp)
                    .padding(top = 16.dp),
                valueRange = 16f..64f
        )
        Text(
                text = "字体颜色",
                modifier = Modifier.padding(start = 16.dp, top = 16.dp),
                fontWeight = FontWeight.Bold
        )
        ColorPickerRow(
                value = state.textColor,
                onValueChange = {
                    state.textColor = it
                },
                modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
        )

        Text(
                text = "纯色背景",
                modifier = Modifier.padding(start = 16.dp, top = 16.dp),
                fontWeight = FontWeight.Bold
        )
        // Transparent is added in front of the default colours. Picking any colour replaces
        // backColors with a one-item list, so the preview switches to a solid fill. The shown
        // value is the first current colour, which is the first stop when a gradient is active, or
        // White when the list is empty.
        ColorPickerRow(
                colors = listOf(Color.Transparent) + DefaultsColorList,
                value = state.backColors.firstOrNull() ?: Color.White,
                onValueChange = {
                    state.backColors = listOf(it)
                },
                modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 8.dp)
        )
        Text(
                text = "渐变色背景",
                modifier = Modifier.padding(start = 16.dp, top = 16.dp),
                fontWeight = FontWeight.Bold
        )
        // The gradient row receives the whole list and returns a replacement. The size of that
        // replacement decides which brush the preview uses.
        GradientBackColorsRow(
                selectedColors = state.backColors,
                onColorsChange = {
                    state.backColors = it
                },
                modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 16.dp)
        )
    }

    // The sheet sits outside the scrolling column. A picked text overwrites state.text and
    // replaces anything that was typed.
    TextPickerBottomSheet(
            visible = openTextPicker,
            onVisibleChange = {
                openTextPicker = it
            },
            onTextPicker = {
                state.text = it
            }
    )
}
