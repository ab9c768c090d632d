package renrevik.concise.widgets.todo

import android.widget.CompoundButton
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.glance.action.actionParametersOf
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import androidx.test.ext.junit.runners.AndroidJUnit4
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import renrevik.concise.widgets.WidgetHost
import renrevik.concise.widgets.all
import renrevik.concise.widgets.todo.model.TodoAppWidgetGlanceStateDefinition
import renrevik.concise.widgets.todo.model.TodoAppWidgetStatus
import renrevik.concise.widgets.todo.widget.TodoAppWidgetDoneActionCallback
import renrevik.concise.widgets.todo.widget.TodoAppWidgetReceiver

@RunWith(AndroidJUnit4::class)
class TodoAppWidgetTest {
    @get:Rule
    val compose = createComposeRule()
    private val host = WidgetHost(TodoAppWidgetReceiver::class.java)

    @After
    fun tearDown() = host.close()

    /** Per todo row: edit, delete, drag handle; the add row last. */
    private fun listButtons() = compose.onNode(hasScrollToIndexAction()).onChildren().filter(hasClickAction())

    /**
     * Opens the add dialog from the last list button, types into its only text field and confirms.
     */
    private fun add(text: String) {
        listButtons().onLast().performClick()
        compose.onNode(hasSetTextAction()).performTextInput(text)
        compose.onNodeWithText("添加").performClick()
    }

    @Test
    fun editedListIsSavedAndDoneCallbackTicksItem() {
        val id = host.bind(81)
        val glanceId = host.glanceId(id)
        runBlocking {
            updateAppWidgetState(host.ctx, TodoAppWidgetGlanceStateDefinition, glanceId) {
                TodoAppWidgetStatus(listOf(TodoAppWidgetStatus.Todo("旧事")))
            }
        }
        compose.setContent { TodoAppWidgetSettingScreen(widgetId = id, navigateUp = {}) }
        compose.waitUntil(5_000) { compose.onAllNodesWithText("旧事").fetchSemanticsNodes().isNotEmpty() }

        add("买牛奶")
        add("写作业")
        // Button 0 is the edit button of 旧事.
        listButtons()[0].performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("买面包")
        compose.onNodeWithText("保存").performClick()
        // The rows are 买面包 (formerly 旧事), 买牛奶 and 写作业. Buttons 0–2 belong to the first row, 3–5 to
        // 买牛奶 and 6–8 to 写作业, so index 4 deletes 买牛奶.
        listButtons()[4].performClick()
        compose.onNodeWithText("更新组件").performClick()
        // Waits until the widget's texts are exactly the two remaining items.
        host.awaitTexts(id) { it == listOf("买面包", "写作业") }

        runBlocking {
            TodoAppWidgetDoneActionCallback().onAction(
                host.ctx, glanceId, actionParametersOf(TodoAppWidgetDoneActionCallback.todoIndexKey to 0)
            )
            assertEquals(
                listOf(true, false),
                getAppWidgetState(host.ctx, TodoAppWidgetGlanceStateDefinition, glanceId).todos.map { it.done },
            )
        }
        // The redrawn check boxes follow the stored done flags.
        host.awaitView(id) { view -> view.all<CompoundButton>().map { it.isChecked } == listOf(true, false) }
    }

    @Test
    fun blankTodoKeepsConfirmDisabled() {
        compose.setContent { TodoAppWidgetSettingScreen(widgetId = null, navigateUp = {}) }
        // With no id and nothing added yet, the screen shows no 添加组件 node.
        compose.onNodeWithText("添加组件").assertDoesNotExist()
        listButtons().onLast().performClick()
        // Three spaces count as blank, so 添加 stays disabled.
        compose.onNode(hasSetTextAction()).performTextInput("   ")
        compose.onNodeWithText("添加").assertIsNotEnabled()
    }
}
