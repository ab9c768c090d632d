package renrevik.image.basic.colorpicker

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ColorPickerTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun colorRowPicksAPresetAndASheetColour() {
        var color by mutableStateOf(Color.Red)
        compose.setContent { ColorPickerRow(value = color, onValueChange = { color = it }) }
        // The first entry opens the sheet, the presets follow.
        compose.onAllNodes(hasClickAction())[2].performClick()
        assertEquals(DefaultsColorList[1], color)

        color = Color.Red
        compose.onAllNodes(hasClickAction())[0].performClick()
        // The sheet's first slider is the hue; red has full saturation and brightness.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))[0]
            .performSemanticsAction(SemanticsActions.SetProgress) { it(120f) }
        compose.onNodeWithText("确认").performClick()
        assertEquals(Color.hsv(120f, 1f, 1f), color)
        compose.onNodeWithText("确认").assertDoesNotExist()
    }

    @Test
    fun gradientGridTapReturnsThatGradientsColours() {
        var colors by mutableStateOf(emptyList<Color>())
        compose.setContent { GradientColorsPickerGrid(value = colors, onValueChange = { colors = it }) }
        compose.onAllNodes(hasClickAction())[2].performClick()
        assertEquals(GradientColorsList[2], colors)
    }
}
