/*
 * Builds the configuration screen for a countdown-days app widget: a live preview card on top, a
 * scrollable column of settings in the middle and a pin/update button at the bottom. All values
 * live in the state object from rememberDaysAppWidgetSettingState(appWidgetId). The preview only
 * reads that state, while SettingContent and GradientBackColorsRow write to it through callbacks,
 * so every edit recomposes the preview at once. The date picker dialog writes the chosen millis
 * into the same state, and the preview then shows its dateText and distanceDays. After
 * pinOrUpdateWidget runs, a true updateSuccess flag shows a confetti overlay until that overlay's
 * callback clears the flag.
 */
package renrevik.concise.widgets.days

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DateRange
import androidx.compose.material3.Button
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.IconButton
import androidx.compose.material3.rememberDatePickerState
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import renrevik.common.basic.widget.ConfettiBox
import renrevik.common.basic.widget.RenrevikSlider
import renrevik.common.basic.widget.RenrevikTopBar
import renrevik.image.basic.colorpicker.ColorPickerRow
import renrevik.image.basic.colorpicker.DefaultsColorList
import renrevik.image.basic.colorpicker.GradientColorsList

/**
 * The screen passes appWidgetId straight to the state factory and never inspects it itself;
 * navigateUp is only wired to the top bar's back action.
 */
@Composable
fun DaysAppWidgetSettingScreen(appWidgetId: Int?, navigateUp: () -> Unit) {
    val state = rememberDaysAppWidgetSettingState(appWidgetId)

    // Only the Scaffold's top padding is applied here; the bottom inset is handled by
    // navigationBarsPadding on the button box, so the settings can extend to it.
    Scaffold(topBar = { RenrevikTopBar(title = "倒数日", navigateUp = navigateUp) }) { contentPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = contentPadding.calculateTopPadding()),
        ) {
            // The preview area is full width with a 1.5 aspect ratio, so a 360dp wide screen gives
            // a 240dp tall box, with 16dp padding on every side and the card centered inside.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1.5f)
                    .padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                // Modifier order matters here: clip comes before drawBehind so the gradient keeps
                // the rounded corners, and padding comes after drawBehind so the background also
                // covers the padded area.
                Column(
                    modifier = Modifier
                        .clip(RoundedCornerShape(16.dp))
                        .drawBehind {
                            // The background depends on how many colors there are: an empty list
                            // draws nothing and leaves the card transparent, one color draws a
                            // solid fill, two draw a left-to-right gradient, and three or more use
                            // linearGradient's default diagonal. For example, listOf(Color.Red)
                            // gives a solid red card, the same size rule that
                            // GradientBackColorsRow uses for its swatches.
                            when (state.backColors.size) {
                                0 -> {}
                                1 -> drawRect(color = state.backColors.first())
                                2 -> drawRect(brush = Brush.horizontalGradient(colors = state.backColors))
                                else -> drawRect(brush = Brush.linearGradient(colors = state.backColors))
                            }
                        }
                        .padding(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The day count is drawn at daysTextSize in sp, which the slider in
                    // SettingContent keeps between 54 and 96.
                    Text(
                        text = state.distanceDays.toString(),
                        color = state.daysTextColor,
                        fontSize = state.daysTextSize.sp,
                        fontWeight = FontWeight.Bold,
                    )
                    // The name line is left out when it is empty, so no blank gap appears; the
                    // date line below is always shown and shares nameTextColor.
                    if (state.nameText.isNotEmpty()) {
                        Text(
                            text = state.nameText,
                            color = state.nameTextColor,
                        )
                    }
                    Text(
                        text = state.dateText,
                        color = state.nameTextColor,
                    )
                }
            }

            // weight(1f) gives the settings column whatever height remains between the preview and
            // the button box, and that column scrolls on its own.
            SettingContent(
                state,
                Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(
                        MaterialTheme.colorScheme.surface
                    )
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        MaterialTheme.colorScheme.surface
                    )
                    .padding(horizontal = 16.dp)
                    .navigationBarsPadding()
                    .padding(bottom = 16.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The same action pins a new widget or updates an existing one, and the label
                // follows isConfiguration.
                Button(
                    onClick = state::pinOrUpdateWidget,
                    modifier = Modifier.fillMaxWidth(),
                ) {
                    Text(if (state.isConfiguration) "更新组件" else "添加组件")
                }
            }
        }
    }
    // The confetti box is placed after the Scaffold so it draws over the whole screen; its
    // trailing lambda sets updateSuccess to false, which removes the overlay on the next
    // recomposition.
    if (state.updateSuccess) ConfettiBox(Modifier.fillMaxSize()) {
        state.updateSuccess = false
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun SettingContent(
    state: DaysAppWidgetSettingState,
    modifier: Modifier = Modifier
) {
    // Whether the dialog is open is kept locally with remember, not in the shared state, so it is
    // not part of what the button saves.
    var openDatePicker by remember { mutableStateOf(false) }
    Column(
        modifier = modifier.verticalScroll(rememberScrollState())
    ) {
        // The date field ignores typing because it is disabled and read-only with an empty
        // onValueChange; the trailing icon is the only way to open the picker.
        OutlinedTextField(
            value = state.dateText,
            onValueChange = {},
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(top = 16.dp),
            enabled = false,
            readOnly = true,
            label = { Text("设置日期") },
            trailingIcon = {
                IconButton(onClick = { openDatePicker = true }) {
                    Icon(Icons.Rounded.DateRange, null)
                }
            },
            shape = RoundedCornerShape(16.dp),
        )
        OutlinedTextField(
            value = state.nameText,
            onValueChange = { state.nameText = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .padding(top = 16.dp),
            label = { Text("事件名称") },
            shape = RoundedCornerShape(16.dp),
        )

        Text("纯色背景", fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 16.dp, top = 16.dp))
        // When the list is empty, the picker shows White as its value. Picking a color always
        // replaces the whole list with a single color and drops any gradient. Transparent is
        // offered first, and choosing it gives a one-color list drawn as a transparent fill.
        ColorPickerRow(
            value = state.backColors.firstOrNull() ?: Color.White,
            onValueChange = { state.backColors = listOf(it) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
            colors = listOf(Color.Transparent) + DefaultsColorList
        )

        Text("渐变色背景", fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 16.dp, top = 16.dp))
        // Choosing a gradient swatch replaces backColors with that swatch's whole list.
        GradientBackColorsRow(
            selectedColors = state.backColors,
            onColorsChange = { state.backColors = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp)
        )

        Text("字体大小", fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 16.dp, top = 16.dp))
        RenrevikSlider(
            value = state.daysTextSize,
            onValueChange = { state.daysTextSize = it },
            modifier = Modifier
                .fillMaxHeight()
                .padding(horizontal = 16.dp)
                .padding(top = 16.dp),
            valueRange = 54f..96f,
        )

        Text("字体颜色", fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 16.dp, top = 16.dp))
        ColorPickerRow(
            value = state.daysTextColor,
            onValueChange = { state.daysTextColor = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
        )

        Text("描述颜色", fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 16.dp, top = 16.dp))
        ColorPickerRow(
            value = state.nameTextColor,
            onValueChange = { state.nameTextColor = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp),
        )
    }

    // The picker state is remembered inside this if, so it is created again each time the dialog
    // opens and starts with no selection.
    if (openDatePicker) {
        val datePickerState = rememberDatePickerState()
        DatePickerDialog(
            onDismissRequest = { openDatePicker = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        val selectedDateMillis = datePickerState.selectedDateMillis ?: return@TextButton
                        state.dateTimeInMillis = selectedDateMillis
                        openDatePicker = false
                    },
                    enabled = datePickerState.selectedDateMillis != null
                ) {
                    Text(text = "确定")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { openDatePicker = false }
                ) {
                    Text(text = "取消")
                }
            },
        ) {
            // The picker is made vertically scrollable so it can still be used on short screens or
            // in landscape.
            DatePicker(
                state = datePickerState,
                modifier = Modifier.verticalScroll(rememberScrollState())
            )
        }
    }
}

/**
 * Shows each preset gradient from GradientColorsList as a 64dp swatch in a horizontal list and
 * reports the tapped swatch's full color list through onColorsChange.
 */
@Composable
fun GradientBackColorsRow(
    selectedColors: List<Color>,
    onColorsChange: (List<Color>) -> Unit,
    modifier: Modifier = Modifier
) {
    LazyRow(
        modifier = modifier,
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        items(GradientColorsList) { colors: List<Color> ->
            val cornerRadius by animateDpAsState(if (selectedColors == colors) 24.dp else 8.dp)
            Box(
                modifier = Modifier
                    .size(64.dp)
                    .clip(RoundedCornerShape(cornerRadius))
                    .drawBehind {
                        // This follows the preview's rule: more than two colors use the diagonal
                        // linearGradient, and otherwise a horizontal gradient is used.
                        drawRect(
                            brush = if (colors.size > 2)
                                Brush.linearGradient(colors = colors)
                            else
                                Brush.horizontalGradient(colors = colors)
                        )
                    }
                    .clickable { onColorsChange(colors) }
            )
        }
    }
}
