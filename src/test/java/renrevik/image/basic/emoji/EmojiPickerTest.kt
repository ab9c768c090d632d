package renrevik.image.basic.emoji

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmojiPickerTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun tappingAnEmojiReturnsItAndClosesTheSheet() {
        val context = ApplicationProvider.getApplicationContext<Context>()
        var visible by mutableStateOf(true)
        var picked: Uri? = null
        compose.setContent {
            EmojiPickerBottomSheet(visible = visible, onDismiss = { visible = it }, onEmojiSelected = { picked = it })
        }
        compose.onNodeWithText("Emotions").performClick()
        // Emoji cells are the only clickable nodes without a text or a description (the scrim has one).
        val bare = SemanticsMatcher("bare") { SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config }
        compose.onAllNodes(hasClickAction() and bare)[0].performClick()

        assertEquals("android.resource://${context.packageName}/drawable/animated_drawable_bubu_07_frame0", picked.toString())
        assertNotEquals(0, context.resources.getIdentifier(picked!!.lastPathSegment, "drawable", context.packageName))
        assertFalse(visible)
    }

    @Test
    fun sheetShownAgainWhileItHidesStaysOpen() {
        var visible by mutableStateOf(true)
        compose.setContent { EmojiPickerBottomSheet(visible = visible, onDismiss = { visible = it }, onEmojiSelected = {}) }
        fun top() = compose.onAllNodesWithText("Emotions").fetchSemanticsNodes().map { it.boundsInWindow.top }
        val open = top().single()
        // Frame by frame, each one settled: the sheet's own window needs its turns of the main looper.
        fun frames(count: Int) = repeat(count) { compose.mainClock.advanceTimeByFrame(); compose.waitForIdle() }
        compose.mainClock.autoAdvance = false
        compose.runOnIdle { visible = false }
        frames(6)
        compose.runOnIdle { visible = true }
        // Well past the end of the hide.
        frames(60)
        assertEquals(listOf(open), top())
    }
}
