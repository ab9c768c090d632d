/*
 * Robolectric tests for the days widget's setting screen. One test seeds a bound id's Glance
 * state, edits the date, name and colour through the Compose UI, and checks the widget's texts and
 * the colour of its count. The other test starts with no id, pins a new widget through the shadow
 * AppWidgetManager and checks the defaults it draws.
 */
package renrevik.concise.widgets.days

import android.widget.TextView
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAppWidgetManager
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import renrevik.concise.widgets.WidgetHost
import renrevik.concise.widgets.all
import renrevik.concise.widgets.days.model.DaysAppWidgetData
import renrevik.concise.widgets.days.model.DaysAppWidgetGlanceStateDefinition
import renrevik.concise.widgets.days.widget.DaysAppWidgetReceiver
import renrevik.concise.widgets.texts
import renrevik.image.basic.colorpicker.DefaultsColorList

@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DaysAppWidgetTest {
    @get:Rule
    val compose = createComposeRule()
    /**
     * JUnit builds a new instance for each test, so each test gets its own host, closed in
     * tearDown.
     */
    private val host = WidgetHost(DaysAppWidgetReceiver::class.java)

    @After
    fun tearDown() = host.close()

    @Test
    fun pickedDateNameAndColourAreSavedToPlacedWidget() {
        val id = host.bind(151)
        runBlocking {
            // 3 * 86_400_000 ms puts the seeded date three days ahead; the test replaces this
            // date, so only the loaded name is waited for.
            updateAppWidgetState(host.ctx, DaysAppWidgetGlanceStateDefinition, host.glanceId(id)) {
                DaysAppWidgetData(dateTimeInMillis = System.currentTimeMillis() + 3 * 86_400_000L, nameText = "旧名")
            }
        }
        compose.setContent { DaysAppWidgetSettingScreen(appWidgetId = id, navigateUp = {}) }
        // configuration mode loads the widget's stored name
        compose.waitUntil(5_000) { compose.onAllNodesWithText("旧名").fetchSemanticsNodes().isNotEmpty() }

        // The clickable node under the 设置日期 label opens the date dialog.
        compose.onNode(hasClickAction() and hasAnyAncestor(hasText("设置日期"))).performClick()
        // Switches the Material date picker from its calendar to its text field.
        compose.onNodeWithContentDescription("Switch to text input mode").performClick()
        // Ten days from today, to match the "10" expected on the widget. Today is taken in UTC
        // because the date picker's selection is UTC-based.
        val date = LocalDate.now(ZoneOffset.UTC).plusDays(10)
        // The date is typed as digits in month, day, year order into the only text field inside
        // the dialog.
        compose.onNode(hasSetTextAction() and hasAnyAncestor(isDialog()))
            .performTextInput(date.format(DateTimeFormatter.ofPattern("MMddyyyy")))
        compose.onNodeWithText("确定").performClick()
        // The name field is found by the name loaded from state, and its text is replaced.
        compose.onNode(hasSetTextAction() and hasText("旧名")).performTextReplacement("生日")
        // the day-count colour row: its first preset after the custom entry
        compose.onAllNodes(hasScrollToIndexAction())[2].performScrollTo().onChildren()[1].performClick()
        compose.onNodeWithText("更新组件").performClick()

        // Waits until both the day count and the new name appear, then returns that view.
        val view = host.awaitView(id) { it.texts().containsAll(listOf("10", "生日")) }
        // single fails unless exactly one TextView reads "10".
        val count = view.all<TextView>().single { it.text.toString() == "10" }
        // Child 1 of the colour row is the first preset, so the count text has DefaultsColorList's
        // first colour.
        assertEquals(DefaultsColorList.first().toArgb(), count.currentTextColor)
    }

    @Test
    fun pinnedWidgetWithEmptyNameLeavesNameLineOut() {
        // a pinned id no other widget kind's test uses: Glance keeps one state store per id for the whole run
        ReflectionHelpers.setStaticField(ShadowAppWidgetManager::class.java, "nextWidgetId", 161)
        // With pin support on, pressing 添加组件 on a screen with no id asks the manager to pin a new
        // widget.
        host.shadowAwm.setRequestPinAppWidgetSupported(true)
        compose.setContent { DaysAppWidgetSettingScreen(appWidgetId = null, navigateUp = {}) }
        // Clearing the default name leaves the widget with an empty name.
        compose.onNode(hasSetTextAction() and hasText("XX纪念日")).performTextClearance()
        compose.onNodeWithText("添加组件").performClick()

        // The pinned id appears only after the pin request has been handled on the looper.
        host.pumpUntil("pinned widget") { host.boundIds().isNotEmpty() }
        val texts = host.awaitTexts(host.boundIds().single()) { it.isNotEmpty() }
        // Exactly two texts are expected: the default count of 30 and the date 30 days ahead (30 *
        // 86_400_000 ms). Having no third entry shows that the empty name line is left out.
        assertEquals(listOf("30", DaysDateFormat.format(System.currentTimeMillis() + 30 * 86_400_000L)), texts)
        // The pin ends with this toast message.
        host.pumpUntil("toast") { ShadowToast.getTextOfLatestToast() == "小组件已固定至桌面~" }
    }
}
