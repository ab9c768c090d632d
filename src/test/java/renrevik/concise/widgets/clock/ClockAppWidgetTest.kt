/*
 * Robolectric tests for the analog and text clock widgets, each binding two widget ids on a
 * WidgetHost. The fresh id is drawn straight from the widget with no saved settings, so its view
 * shows the defaults. The placed id is set up through its Compose setting screen and redrawn when
 * 更新组件 is pressed. Each check waits until the View built from the RemoteViews shows the expected
 * drawable, colour filter or text size.
 */
package renrevik.concise.widgets.clock

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import renrevik.concise.widgets.R
import renrevik.concise.widgets.WidgetHost
import renrevik.concise.widgets.clock.analog.AnalogClockAppWidgetSettingScreen
import renrevik.concise.widgets.clock.analog.widget.AnalogClockAppWidget
import renrevik.concise.widgets.clock.analog.widget.AnalogClockAppWidgetReceiver
import renrevik.concise.widgets.clock.text.TextClockAppWidgetSettingScreen
import renrevik.concise.widgets.clock.text.widget.TextClockAppWidget
import renrevik.concise.widgets.clock.text.widget.TextClockAppWidgetReceiver
import renrevik.concise.widgets.resId
import renrevik.image.basic.colorpicker.DefaultsColorList
import kotlin.math.abs

@RunWith(AndroidJUnit4::class)
class ClockAppWidgetTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * True only when the background ImageView shows drawable res and has a SRC_ATOP filter of
     * color, or no filter at all when color is null; PorterDuffColorFilter compares by colour and
     * mode, so a newly built one matches.
     */
    private fun View.back(res: Int, color: Int?): Boolean = findViewById<ImageView>(R.id.background)!!
        .let { it.resId == res && it.colorFilter == color?.let { c -> PorterDuffColorFilter(c, PorterDuff.Mode.SRC_ATOP) } }

    /** A colour row of ColorPickerRow: its first swatch opens the sheet, the presets follow. */
    private fun colorRow(index: Int) = compose.onAllNodes(hasScrollAction())[index].onChildren()

    @Test
    fun analogClockDrawsSavedBackAndColour_unsavedUsesDefaults() {
        val rig = WidgetHost(AnalogClockAppWidgetReceiver::class.java)
        val placed = rig.bind(21)
        val fresh = rig.bind(22)
        // Only the fresh id is drawn here; the placed id is first drawn by the setting screen's
        // update.
        rig.draw(AnalogClockAppWidget, fresh)
        rig.awaitView(fresh) {
            it.back(R.drawable.analog_stock_dial_only, Color.WHITE) &&
                it.findViewById<ImageView>(R.id.analog_numeral_image)!!.colorFilter ==
                PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
        }

        compose.setContent { AnalogClockAppWidgetSettingScreen(appWidgetId = placed) }
        // The third selectable node; the check after the update shows that this pick gives the
        // analog_frame back.
        compose.onAllNodes(isSelectable())[2].performClick()
        // Scroll nodes: the settings column, the back shapes, then the back colours.
        colorRow(2)[2].performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("更新组件").performClick()
        // Child 2 of the back colour row is the entry that yields DefaultsColorList[0]; child 1 is
        // checked below and removes the filter instead.
        rig.awaitView(placed) { it.back(R.drawable.analog_frame, DefaultsColorList[0].toArgb()) }

        // The same screen stays open. Picking child 1 leaves no colour filter and also swaps the
        // back to analog_stock_transparent, so the colour pick decides which back drawable is
        // used.
        colorRow(2)[1].performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("更新组件").performClick()
        rig.awaitView(placed) { it.back(R.drawable.analog_stock_transparent, null) }
        // This class has no @After, so each test closes its own host.
        rig.close()
    }

    @Test
    fun textClockDrawsSavedSizeAndColour_unsavedUsesDefaults() {
        val rig = WidgetHost(TextClockAppWidgetReceiver::class.java)
        val placed = rig.bind(31)
        val fresh = rig.bind(32)
        // Converts sp to pixels with the test's display metrics and allows 0.01 px of float error.
        // For example, 42 sp at 2 pixels per sp is 84 px.
        fun View.hour(sp: Float, color: Int) = findViewById<TextView>(R.id.hourTextClock)!!.let {
            val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources.displayMetrics)
            abs(it.textSize - px) < 0.01f && it.currentTextColor == color
        }
        rig.draw(TextClockAppWidget, fresh)
        // An unsaved text clock draws its hour at 42 sp in white.
        rig.awaitView(fresh) { it.hour(42f, Color.WHITE) }

        compose.setContent { TextClockAppWidgetSettingScreen(appWidgetId = placed) }
        // The only node exposing SetProgress is the size slider; the value 56 is read back below
        // as a 56 sp hour.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
            .performSemanticsAction(SemanticsActions.SetProgress) { it(56f) }
        // Scroll nodes: the settings column, then hour back, hour dot and hour text colours.
        colorRow(3)[1].performSemanticsAction(SemanticsActions.OnClick)
        compose.onNodeWithText("更新组件").performClick()
        // In the hour text row, child 1 gives the first preset colour, while in the analog back
        // row that preset sits at child 2.
        rig.awaitView(placed) { it.hour(56f, DefaultsColorList[0].toArgb()) }
        rig.close()
    }
}
