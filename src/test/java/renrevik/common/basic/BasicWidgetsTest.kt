/*
 * Unit tests of shared Compose widgets. Each mounts one widget with createComposeRule and keeps
 * its inputs in mutableStateOf, so the widget's callbacks write state the test can read and the
 * test's writes recompose the widget. They cover which thumb the range slider moves, ConfettiBox's
 * end callback on a paused clock, ProcessDialog going from spinner to message to dismissed, and
 * the two buttons of EditingHandlerBackDialog.
 */
package renrevik.common.basic

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material3.SliderDefaults
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import renrevik.common.basic.widget.ConfettiBox
import renrevik.common.basic.widget.ProcessDialog
import renrevik.common.basic.widget.ProcessDialogStatus
import renrevik.common.basic.widget.RenrevikRangeSlider
import renrevik.common.basic.widget.custom_slider.materialStarShape
import renrevik.image.basic.widget.EditingHandlerBackDialog

@RunWith(RobolectricTestRunner::class)
class BasicWidgetsTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun rangeSliderDragMovesTheNearerEnd() {
        // Starts at the full 0..1 range, so the two thumbs sit at opposite ends of the track.
        var range by mutableStateOf(0f..1f)
        compose.setContent {
            RenrevikRangeSlider(
                value = range,
                enabled = true,
                colors = SliderDefaults.colors(),
                startInteractionSource = remember { MutableInteractionSource() },
                endInteractionSource = remember { MutableInteractionSource() },
                thumbShape = materialStarShape,
                modifier = Modifier.width(300.dp).testTag("range"),
                onValueChange = { range = it },
                onValueChangeFinished = null,
                valueRange = 0f..1f,
                steps = 0
            )
        }
        // Press on the start thumb and drag it to the middle.
        compose.onNodeWithTag("range").performTouchInput {
            // The touch starts 20dp in from the left of a 300dp track, nearer the start thumb than
            // the end thumb. It ends at the centre, which maps to about 0.5.
            swipe(start = centerLeft + Offset(20.dp.toPx(), 0f), end = center, durationMillis = 300)
        }
        compose.waitForIdle()
        // A band around 0.5 rather than an exact value absorbs the gap between the touch point and
        // the track's value mapping.
        assertTrue("start moved to the middle: $range", range.start in 0.4f..0.6f)
        // The end must stay exactly at 1, which shows that only the nearer thumb moved.
        assertEquals(1f, range.endInclusive)
    }

    @Test
    fun confettiCallsItsLambdaWhenItEnds() {
        var playing by mutableStateOf(true)
        // With autoAdvance off, time moves only through advanceTimeBy, so the end of the animation
        // is reached in fixed steps.
        compose.mainClock.autoAdvance = false
        compose.setContent {
            // The box leaves the composition once its lambda sets playing to false.
            if (playing) ConfettiBox(Modifier.fillMaxSize()) { playing = false }
        }
        compose.mainClock.advanceTimeBy(1_000)
        // Still playing after 1s but done after 3s in total, so the confetti run ends between 1
        // and 3 seconds.
        assertTrue(playing)
        compose.mainClock.advanceTimeBy(2_000)
        assertFalse(playing)
    }

    @Test
    fun processDialogShowsLoadingThenMessageUntilOk() {
        // Processing must show an indeterminate progress bar.
        var status by mutableStateOf<ProcessDialogStatus>(ProcessDialogStatus.Processing)
        compose.setContent {
            ProcessDialog(status = status, onDismiss = { status = ProcessDialogStatus.Dismiss })
        }
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertExists()
        // A state write made outside composition is picked up at the next sync, and the finders
        // below wait for idle before matching.
        status = ProcessDialogStatus.Message("保存失败")
        compose.onNode(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).assertDoesNotExist()
        compose.onNodeWithText("保存失败").assertExists()
        // OK calls onDismiss, which sets the status to Dismiss. The dialog then shows nothing.
        compose.onNodeWithText("OK").performClick()
        assertEquals(ProcessDialogStatus.Dismiss, status)
        compose.onNodeWithText("保存失败").assertDoesNotExist()
    }

    @Test
    fun editingBackDialogExitsOnlyFromTheExitButton() {
        var shown by mutableStateOf(true)
        // Counts onBack calls: 取消 must leave it at zero and 退出 must add exactly one.
        var backs = 0
        compose.setContent {
            if (shown) EditingHandlerBackDialog(onDismiss = { shown = false }, onBack = { backs++ })
        }
        compose.onNodeWithText("取消").performClick()
        assertFalse(shown)
        assertEquals(0, backs)
        // Shows the dialog again for the exit path, and the next finder waits for the
        // recomposition.
        shown = true
        // 退出 both dismisses the dialog and calls onBack.
        compose.onNodeWithText("退出").performClick()
        assertFalse(shown)
        assertEquals(1, backs)
    }
}
