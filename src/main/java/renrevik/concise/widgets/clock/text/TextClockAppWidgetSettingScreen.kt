/*
 * Builds the configuration screen for a two-part text clock widget: a live preview at the top, a
 * scrolling list of size and colour controls in the middle, and a full-width button pinned at the
 * bottom. One state holder from rememberTextClockAppWidgetSettingState is shared by all three
 * parts. The controls write its fields and the preview reads them back, so each change shows on
 * the next recomposition. The button calls the state's pinOrUpdateWidget. While the state's
 * updateSuccess flag is true, a confetti overlay plays over the whole screen until it finishes and
 * clears the flag.
 */
package renrevik.concise.widgets.clock.text

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import renrevik.common.basic.widget.ConfettiBox
import renrevik.common.basic.widget.RenrevikSlider
import renrevik.common.basic.widget.RenrevikTopBar
import renrevik.concise.widgets.R
import renrevik.image.basic.colorpicker.ColorPickerRow

/**
 * Both parameters have defaults, so the screen can be shown with no arguments. appWidgetId goes
 * straight to the state factory, and navigateUp becomes the top bar's back action.
 */
@Composable
fun TextClockAppWidgetSettingScreen(
    appWidgetId: Int? = null,
    navigateUp: () -> Unit = {},
) {
    // Created once here and handed to SettingContent, so the preview and the controls work on the
    // same instance.
    val state = rememberTextClockAppWidgetSettingState(appWidgetId)

    Scaffold(
        topBar = {
            RenrevikTopBar(
                title = "数字时钟",
                navigateUp = navigateUp
            )
        },
        content = {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(top = it.calculateTopPadding()),
            ) {
                // aspectRatio(2f) makes the row half as tall as it is wide before the 16dp padding
                // is removed. Each child Box then fills that height and stays square. Example:
                // width 360 gives height 180 and inner height 148, so two 148-wide squares use 296
                // of the 328 inner width and are centred.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(2f)
                        .padding(16.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    val infiniteTransition = rememberInfiniteTransition("infinite")
                    // Runs linearly from 0 to 60 over 60000 ms and then restarts, so the value
                    // grows by one unit per second.
                    val angle by infiniteTransition.animateFloat(
                        initialValue = 0f,
                        targetValue = 60f,
                        animationSpec = infiniteRepeatable(tween(60000, easing = LinearEasing)),
                        label = "rotate",
                    )
                    // Truncating to Int makes the preview tick once per second instead of sweeping
                    // smoothly. If the loop end yields 60, it turns the face 360 degrees, which
                    // looks the same as step 0.
                    val step = angle.toInt()

                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .aspectRatio(1f),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Each step turns the face by 6 degrees (360 * step / 60); at step 15 the
                        // face sits at 90 degrees. The tint comes from hourBackColor, so picking a
                        // colour recolours it at once.
                        Image(
                            painter = painterResource(R.drawable.clock_face_original_blue),
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxSize()
                                .rotate(360f * step / 60),
                            contentScale = ContentScale.FillBounds,
                            colorFilter = ColorFilter.tint(state.hourBackColor),
                        )

                        // This dot image has no rotation, so it stays fixed while the face beneath
                        // it turns.
                        Image(
                            painter = painterResource(R.drawable.second),
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxSize(),
                            contentScale = ContentScale.FillBounds,
                            colorFilter = ColorFilter.tint(state.hourHandColor),
                        )

                        // The digits are a fixed sample; only the colour and size come from state.
                        // textSize is used directly as sp, so the slider's 32 to 64 range is the
                        // font size.
                        Text(
                            text = "22",
                            color = state.hourTextColor,
                            fontSize = state.textSize.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }

                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .aspectRatio(1f),
                        contentAlignment = Alignment.Center,
                    ) {
                        // Uses the same step as the hour face, so both faces turn together in the
                        // preview.
                        Image(
                            painter = painterResource(R.drawable.formal_blue),
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxSize()
                                .rotate(360f * step / 60),
                            contentScale = ContentScale.FillBounds,
                            colorFilter = ColorFilter.tint(state.minuteBackColor),
                        )

                        // A fixed 90-degree turn sets this dot apart from the unrotated one in the
                        // hour square. It does not follow the animation.
                        Image(
                            painter = painterResource(R.drawable.second),
                            contentDescription = null,
                            modifier = Modifier
                                .fillMaxSize()
                                .rotate(90f),
                            contentScale = ContentScale.FillBounds,
                            colorFilter = ColorFilter.tint(state.minuteHandColor),
                        )

                        // Shares textSize with the hour digit, so one slider sizes both numbers.
                        Text(
                            text = "15",
                            color = state.minuteTextColor,
                            fontSize = state.textSize.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }

                }

                // weight(1f) gives the settings all the height left over after the preview and the
                // button. The list scrolls within that space while the button stays on screen.
                SettingContent(
                    state,
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f)
                        .background(MaterialTheme.colorScheme.surface)
                )

                // The column applies only the scaffold's top padding, so navigationBarsPadding
                // here is what keeps the button clear of the system navigation bar.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surface)
                        .padding(horizontal = 16.dp)
                        .navigationBarsPadding()
                        .padding(bottom = 16.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Button(onClick = state::pinOrUpdateWidget, modifier = Modifier.fillMaxWidth()) {
                        // isConfiguration chooses between the update label and the add label shown
                        // on the same button.
                        Text(if (state.isConfiguration) "更新组件" else "添加组件")
                    }
                }
            }
        }
    )

    // Declared after the Scaffold so the confetti draws above it. Setting updateSuccess back to
    // false in onAnimationFinish removes the overlay, and it appears again only when the flag
    // becomes true again.
    if (state.updateSuccess) {
        ConfettiBox(
            modifier = Modifier.fillMaxSize(),
            onAnimationFinish = { state.updateSuccess = false },
        )
    }
}

/**
 * Lays out a bold heading followed by its control, first for text size and then for six colours
 * (background, dot and text, for hour and then minute). Each control reads one state field and
 * writes the picked value straight back, with no check beyond the slider's range.
 */
@Composable
private fun SettingContent(
    state: TextClockAppWidgetSettingState,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.verticalScroll(rememberScrollState())) {
        Text("文字大小", modifier = Modifier.padding(start = 16.dp).padding(top = 16.dp), fontWeight = FontWeight.Bold)

        // The range 32f..64f is the only bound on textSize, which both preview digits use.
        RenrevikSlider(
            value = state.textSize,
            onValueChange = { state.textSize = it },
            valueRange = 32f..64f,
            modifier = Modifier
                .fillMaxHeight()
                .padding(horizontal = 16.dp)
                .padding(top = 16.dp)
        )


        // The three hour pickers feed the tints of the left preview square: its face, its dot and
        // its digits.
        Text("小时背景颜色", modifier = Modifier.padding(start = 16.dp).padding(top = 16.dp), fontWeight = FontWeight.Bold)
        ColorPickerRow(
            value = state.hourBackColor,
            onValueChange = { state.hourBackColor = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
        )

        Text("小时圆点颜色", modifier = Modifier.padding(start = 16.dp).padding(top = 16.dp), fontWeight = FontWeight.Bold)
        ColorPickerRow(
            value = state.hourHandColor,
            onValueChange = { state.hourHandColor = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
        )

        Text("小时文字颜色", modifier = Modifier.padding(start = 16.dp).padding(top = 16.dp), fontWeight = FontWeight.Bold)
        ColorPickerRow(
            value = state.hourTextColor,
            onValueChange = { state.hourTextColor = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
        )

        // The three minute pickers mirror the hour group and feed the right preview square in the
        // same order.
        Text("分钟背景颜色", modifier = Modifier.padding(start = 16.dp).padding(top = 16.dp), fontWeight = FontWeight.Bold)
        ColorPickerRow(
            value = state.minuteBackColor,
            onValueChange = { state.minuteBackColor = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
        )

        Text("分钟圆点颜色", modifier = Modifier.padding(start = 16.dp).padding(top = 16.dp), fontWeight = FontWeight.Bold)
        ColorPickerRow(
            value = state.minuteHandColor,
            onValueChange = { state.minuteHandColor = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
        )

        Text("分钟文字颜色", modifier = Modifier.padding(start = 16.dp).padding(top = 16.dp), fontWeight = FontWeight.Bold)
        ColorPickerRow(
            value = state.minuteTextColor,
            onValueChange = { state.minuteTextColor = it },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 8.dp)
        )
    }
}
