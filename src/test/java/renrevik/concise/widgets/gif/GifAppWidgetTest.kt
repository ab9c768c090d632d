/*
 * Robolectric test for the GIF widget. A fresh id drawn with no settings shows the first entry of
 * GIFDrawableList. A placed id that is set up through the setting screen and saved with 保存组件 shows
 * the picked entry.
 */
package renrevik.concise.widgets.gif

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import renrevik.concise.widgets.WidgetHost
import renrevik.concise.widgets.gif.model.GIFDrawableList
import renrevik.concise.widgets.gif.widget.GifAppWidget
import renrevik.concise.widgets.gif.widget.GifAppWidgetReceiver
import renrevik.concise.widgets.imageResIds

@RunWith(AndroidJUnit4::class)
class GifAppWidgetTest {
    @get:Rule
    val compose = createComposeRule()
    /**
     * A new host for each test instance, closed after each test.
     */
    private val rig = WidgetHost(GifAppWidgetReceiver::class.java)

    @After
    fun tearDown() = rig.close()

    @Test
    fun chosenDrawableIsSavedToPlacedWidget_newWidgetShowsFirst() {
        val placed = rig.bind(11)
        val fresh = rig.bind(12)
        rig.draw(GifAppWidget, fresh)
        rig.awaitView(fresh) { GIFDrawableList.first() in it.imageResIds() }

        compose.setContent { GifAppWidgetSettingScreen(appWidgetId = placed, gifDrawableResId = null, navigateUp = {}) }
        // Node 0 is the large preview; the grid follows in list order.
        compose.onAllNodesWithContentDescription("gif")[3].performClick()
        compose.onNodeWithText("保存组件").performClick()
        // Index 3 among the "gif" nodes, minus the preview at index 0, is grid entry 2; hence
        // GIFDrawableList[2].
        rig.awaitView(placed) { GIFDrawableList[2] in it.imageResIds() }
    }
}
