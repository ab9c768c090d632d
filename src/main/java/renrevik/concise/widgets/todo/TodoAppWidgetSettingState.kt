package renrevik.concise.widgets.todo

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.LocalContext
import androidx.glance.GlanceId
import androidx.glance.appwidget.state.getAppWidgetState
import androidx.glance.appwidget.state.updateAppWidgetState
import renrevik.concise.widgets.basic.BasicAppWidgetState
import renrevik.concise.widgets.todo.model.TodoAppWidgetGlanceStateDefinition
import renrevik.concise.widgets.todo.model.TodoAppWidgetStatus
import renrevik.concise.widgets.todo.widget.TodoAppWidget
import renrevik.concise.widgets.todo.widget.TodoAppWidgetReceiver
import renrevik.image.basic.extension.suspendToast

class TodoAppWidgetSettingState(
    context: Context,
    widgetId: Int?
) : BasicAppWidgetState<TodoAppWidget, TodoAppWidgetReceiver>(
    context = context,
    widgetId = widgetId,
    provider = TodoAppWidget::class.java,
    receiver = TodoAppWidgetReceiver::class.java
) {

    /**
     * Becomes true after an updateWidget run finishes, and nothing here sets it back to false.
     */
    var updateSuccess by mutableStateOf(false)

    var todoEditStatus: TodoEditStatus by mutableStateOf(TodoEditStatus.Dismiss)

    /**
     * A snapshot list, so Compose redraws the editor and preview when items are added, replaced or
     * removed.
     */
    val todoList: SnapshotStateList<TodoAppWidgetStatus.Todo> = mutableStateListOf()

    override fun previewWidget() = TodoAppWidget

    override fun previewState(): Any? {
        return TodoAppWidgetStatus(todoList)
    }

    override suspend fun remembered(glanceId: GlanceId) {
        val state = getAppWidgetState(
            context = context,
            definition = TodoAppWidgetGlanceStateDefinition,
            glanceId = glanceId
        )
        todoList.clear()
        todoList.addAll(state.todos)
    }

    private suspend fun updateWidget(glanceId: GlanceId) {
        updateAppWidgetState(
            context = context,
            definition = TodoAppWidgetGlanceStateDefinition,
            glanceId = glanceId
        ) {
            TodoAppWidgetStatus(todoList)
        }
        TodoAppWidget.update(context, glanceId)
        updateSuccess = true
    }

    override suspend fun onWidgetPinned(glanceId: GlanceId) {
        updateWidget(glanceId)
        context.suspendToast("小组件已固定至桌面~")
    }

    override suspend fun onWidgetSave(glanceId: GlanceId) {
        updateWidget(glanceId)
        context.suspendToast("小组件已更新~")
    }

    fun edit(todo: TodoAppWidgetStatus.Todo, index: Int? = null) {
        // A null index appends. Otherwise the index must lie in 0 until size or the list throws,
        // so with two items index 1 replaces the second.
        if (index == null) todoList += todo else todoList[index] = todo
    }

    fun delete(index: Int) {
        todoList.removeAt(index)
    }

}

@Composable
fun rememberTodoAppWidgetSettingState(widgetId: Int?): TodoAppWidgetSettingState {
    val context = LocalContext.current
    // remember has no keys, so a later widgetId or context keeps the first instance.
    return remember { TodoAppWidgetSettingState(context, widgetId) }
}
