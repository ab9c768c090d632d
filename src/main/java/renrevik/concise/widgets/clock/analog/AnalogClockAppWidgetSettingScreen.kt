/*
 * Builds a Compose settings screen for an analog clock app widget, with a layered preview on top,
 * a scrollable column of style and color pickers in the middle, and a confirm button at the
 * bottom. All three parts read and write one state holder from
 * rememberAnalogClockAppWidgetSettingState. Picking a chip or a color sets a field on it, and the
 * preview reads those same fields. The stored indexes are positions in the lists held by
 * AnalogClockUtils, so the preview lookups and the picker chips depend on using the same lists.
 * The button calls pinOrUpdateWidget, and a true updateSuccess flag shows a confetti overlay that
 * resets the flag through its callback.
 */
package renrevik.concise.widgets.clock.analog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import renrevik.common.basic.widget.ConfettiBox
import renrevik.common.basic.widget.RenrevikTopBar
import renrevik.concise.widgets.clock.analog.model.AnalogClockUtils
import renrevik.image.basic.colorpicker.ColorPickerRow
import renrevik.image.basic.colorpicker.DefaultsColorList

/**
 * 模拟时钟的样式配置
 */
@Composable
fun AnalogClockAppWidgetSettingScreen(
    appWidgetId: Int? = null,
    navigateUp: () -> Unit = {},
) {
    // The holder is built from appWidgetId and passed whole to SettingContent, so the preview and
    // the pickers always share one set of fields.
    val vm = rememberAnalogClockAppWidgetSettingState(appWidgetId)
    Scaffold(topBar = { RenrevikTopBar("模拟时钟", navigateUp) }) { contentPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = contentPadding.calculateTopPadding()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The outer box is as tall as its width divided by 1.5. A 360dp wide screen gives
            // 240dp of height. The inner box takes that full height as a square and pads it by
            // 24dp on each side, which leaves a 192dp drawing area centered horizontally.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.5f),
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxHeight()
                        .aspectRatio(1f)
                        .padding(24.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // The layers are stacked in declaration order, so each later image paints over
                    // the earlier ones: back, numerals, hour, minute, second. Every layer uses
                    // fillMaxSize with FillBounds, so all drawables are stretched to the same
                    // square and their centers line up.
                    Image(
                        painter = painterResource(AnalogClockUtils.getBack(vm.backIndex)),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.FillBounds,
                        colorFilter = ColorFilter.tint(vm.backColor)
                    )
                    Image(
                        painter = painterResource(AnalogClockUtils.getNumeral(vm.numbersIndex)),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.FillBounds,
                        colorFilter = ColorFilter.tint(vm.numbersColor)
                    )
                    // The hands entry is looked up once and shared by the three hand layers, so
                    // one handsIndex always selects a matching hour, minute and second set.
                    val hands = AnalogClockUtils.getHands(vm.handsIndex)
                    // The hour hand keeps the orientation drawn in its resource. The minute and
                    // second hands below get fixed angles, so the preview shows a static pose
                    // rather than the current time.
                    Image(
                        painter = painterResource(hands.hourHand),
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.FillBounds,
                        colorFilter = ColorFilter.tint(vm.handsColor)
                    )
                    // Modifier.rotate turns the layer clockwise about its center. A 30 degree turn
                    // only looks right if the hand's pivot in the drawable sits at the image
                    // center.
                    Image(
                        painter = painterResource(hands.minuteHand),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .rotate(30f),
                        contentScale = ContentScale.FillBounds,
                        colorFilter = ColorFilter.tint(vm.handsColor)
                    )
                    Image(
                        painter = painterResource(hands.secondHand),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxSize()
                            .rotate(90f),
                        contentScale = ContentScale.FillBounds,
                        colorFilter = ColorFilter.tint(vm.handsColor)
                    )
                }
            }
            // weight(1f) gives the settings whatever height is left after the preview and the
            // button. This keeps the button pinned at the bottom while the settings scroll inside
            // that space.
            SettingContent(
                vm = vm,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(MaterialTheme.colorScheme.surface)
            )
            // Only the top of the Scaffold content padding is applied, so the bottom inset is
            // handled here. The background comes before navigationBarsPadding, so the surface
            // color extends under the navigation bar, and the final 16dp adds a gap above it.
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
                    modifier = Modifier.fillMaxWidth(),
                    onClick = vm::pinOrUpdateWidget
                ) {
                    // The label comes from isConfiguration. The same click handler runs in both
                    // cases.
                    Text(if (vm.isConfiguration) "更新组件" else "添加组件")
                }
            }
        }
    }
    // Being placed after the Scaffold, the confetti draws over the whole screen. Its callback
    // clears updateSuccess, which removes the overlay on the next recomposition.
    if (vm.updateSuccess) {
        ConfettiBox(Modifier.fillMaxSize()) { vm.updateSuccess = false }
    }
}

/**
 * Lays out three pairs of sections: a shape row and a color row for the background, the numerals
 * and the hands. A style row writes an index into the state, and a color row writes a Color.
 */
@Composable
private fun SettingContent(
    vm: AnalogClockAppWidgetSettingState,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.verticalScroll(rememberScrollState())
    ) {
        Text(
            text = "背景形状",
            modifier = Modifier.padding(start = 16.dp, top = 16.dp),
            fontWeight = FontWeight.Bold
        )
        // Each row remembers its own horizontal scroll state, so scrolling one row leaves the
        // others where they are.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A zero-size spacer combined with spacedBy(16.dp) puts a 16dp gap before the first
            // chip, which lines it up with the 16dp start padding of the titles.
            Spacer(modifier = Modifier)
            // The chip's list position becomes backIndex, and the preview passes that index to
            // getBack. The chip at position 2, for example, selects what getBack(2) draws.
            AnalogClockUtils.analogClockBackList.forEachIndexed { index, back ->
                InputChip(
                    selected = vm.backIndex == index,
                    onClick = { vm.backIndex = index },
                    label = {
                        Image(
                            painter = painterResource(back),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(vertical = 8.dp)
                                .size(48.dp),
                            contentScale = ContentScale.FillBounds
                        )
                    }
                )
            }
        }
        Text(
            text = "背景颜色",
            modifier = Modifier.padding(start = 16.dp, top = 16.dp),
            fontWeight = FontWeight.Bold
        )
        // Transparent is added first, so the background can be left unpainted. This list is one
        // entry longer than DefaultsColorList.
        val backColors = listOf(Color.Transparent) + DefaultsColorList
        // The current backColor is passed in as the value, and every pick is written straight back
        // to the state, where the background layer's tint reads it.
        ColorPickerRow(
            value = vm.backColor,
            onValueChange = { vm.backColor = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            colors = backColors
        )

        Text(
            text = "表盘样式",
            modifier = Modifier.padding(start = 16.dp, top = 8.dp),
            fontWeight = FontWeight.Bold
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            Spacer(modifier = Modifier)
            // The numeral previews are tinted white regardless of the stored numbersColor, so the
            // chip images do not change when the color is picked. The background shape chips above
            // are drawn untinted.
            AnalogClockUtils.analogClockNumeralList.forEachIndexed { index, numeral ->
                InputChip(
                    selected = vm.numbersIndex == index,
                    onClick = { vm.numbersIndex = index },
                    label = {
                        Image(
                            painter = painterResource(numeral),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(vertical = 8.dp)
                                .size(48.dp),
                            contentScale = ContentScale.FillBounds,
                            colorFilter = ColorFilter.tint(Color.White)
                        )
                    }
                )
            }
        }
        Text(
            text = "表盘颜色",
            modifier = Modifier.padding(start = 16.dp, top = 8.dp),
            fontWeight = FontWeight.Bold
        )
        // The defaults are shown in reverse order here, unlike the background row, which keeps
        // their order after its transparent entry.
        val numbersColors = DefaultsColorList.reversed()
        ColorPickerRow(
            value = vm.numbersColor,
            onValueChange = { vm.numbersColor = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            colors = numbersColors
        )

        Text(
            text = "指针样式",
            modifier = Modifier.padding(start = 16.dp, top = 8.dp),
            fontWeight = FontWeight.Bold
        )
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.Top
        ) {
            Spacer(modifier = Modifier)
            // The chip shows the entry's preview drawable, while the clock preview uses its
            // separate hourHand, minuteHand and secondHand resources.
            AnalogClockUtils.analogClockHandsList.forEachIndexed { index, hands ->
                InputChip(
                    selected = vm.handsIndex == index,
                    onClick = { vm.handsIndex = index },
                    label = {
                        Image(
                            painter = painterResource(hands.preview),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(vertical = 8.dp)
                                .size(48.dp),
                            contentScale = ContentScale.FillBounds,
                            colorFilter = ColorFilter.tint(Color.White)
                        )
                    }
                )
            }
        }
        Text(
            text = "指针颜色",
            modifier = Modifier.padding(start = 16.dp, top = 8.dp),
            fontWeight = FontWeight.Bold
        )
        // This builds its own reversed copy with the same contents and order as numbersColors, and
        // feeds handsColor, which tints all three hand layers.
        val handsColors = DefaultsColorList.reversed()
        ColorPickerRow(
            value = vm.handsColor,
            onValueChange = { vm.handsColor = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            colors = handsColors
        )
    }
}
